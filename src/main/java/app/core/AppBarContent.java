/*
 * A single Function2 whose kind field picks one of eleven composable bodies (cases 0 to 9 and a
 * default), each run with a Composer and a changed-bits integer and always returning Unit. Nine of
 * them build a Material 3 top app bar from a title, a navigation slot and an actions slot, each
 * wrapped in rememberComposableLambda so the slot lambda is kept across recompositions. Case 3
 * instead draws a single error-coloured confirm Button, and case 7 emits one Tab per HistoryType
 * entry. The untyped state, callback and extra fields are cast differently per kind, so the values
 * a constructor gets must match what that kind's branch casts them to.
 */
package app.core;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TabKt;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class AppBarContent implements Function2 {
    /**
     * Selects the branch in invoke; any value outside 0 to 9, negative ones included, runs the
     * default branch.
     */
    public final int kind;
    /**
     * Cast per kind: the screen's UI state for most app bars, a Function1 confirm handler for 3, a
     * ValidityState for 4, the selected HistoryType for 7 and a Function0 for 9.
     */
    public final Object state;
    /**
     * Usually the Function0 handed to the navigation slot; for kind 3 it is the MutableState
     * holding the text, and for kind 7 the Function1 called with the chosen tab.
     */
    public final Object callback;
    /**
     * Usually the Function0 handed to the actions slot; for kind 3 a MutableState of Boolean, for
     * kind 7 the HistoryCounts and for kind 8 a MutableState.
     */
    public final Object extra;

    /**
     * Takes kind first; the other two constructors take it last and only differ in which declared
     * types they accept.
     */
    public AppBarContent(int kind, Object state, Object callback, Object extra) {
        this.kind = kind;
        this.state = state;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // When the low two bits of the changed value equal 2 and the composer allows
                // skipping, the branch emits nothing new and keeps its earlier output; every
                // branch uses this same test.
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Trace start and end are guarded by the same check, so a started trace event
                    // is ended before the branch returns.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-110682356, intValue, -1, "com.sybevel.compose.ui.screens.comic.ComicCustomScreen.<anonymous> (ComicCustomScreen.kt:125)");
                    }
                    ComicCustomUiState comicCustomUiState = (ComicCustomUiState) state;
                    // The default mask 178 (bits 1, 4, 5 and 7) leaves modifier, expanded height,
                    // window insets and scroll behaviour at their defaults, so the 0.0f and nulls
                    // are ignored; the colours are passed, and their mask 30 keeps all but the
                    // container colour (theme surface) at default.
                    AppBarKt.TopAppBar_GHTll3U(ComposableLambdaKt.rememberComposableLambda(-2022528048, true, new ComicCustomTitle(comicCustomUiState), composer, 54), null, ComposableLambdaKt.rememberComposableLambda(-1906563502, true, new ScreenLambda2((Function0) callback, 7), composer, 54), ComposableLambdaKt.rememberComposableLambda(-232058565, true, new ComicTopBarActions((Function0) extra, 0), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1807643910, intValue, -1, "com.sybevel.compose.ui.screens.comic.ComicDetailScreen.<anonymous> (ComicDetailScreen.kt:278)");
                    }
                    ComicDetailUiState comicDetailUiState = (ComicDetailUiState) state;
                    // Same layout as kind 0, but with tag 9 for the navigation lambda and tag 1
                    // for the actions.
                    AppBarKt.TopAppBar_GHTll3U(ComposableLambdaKt.rememberComposableLambda(-1740606006, true, new ComicDetailTitle(comicDetailUiState), composer, 54), null, ComposableLambdaKt.rememberComposableLambda(1859045964, true, new ScreenLambda2((Function0) callback, 9), composer, 54), ComposableLambdaKt.rememberComposableLambda(2074520117, true, new ComicTopBarActions((Function0) extra, 1), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1501065413, intValue, -1, "com.sybevel.compose.ui.screens.comic.ComicMoreScreen.<anonymous> (ComicMoreScreen.kt:143)");
                    }
                    ComicMoreUiState comicMoreUiState = (ComicMoreUiState) state;
                    // Same layout again, with navigation tag 10 and actions tag 1's neighbour, tag
                    // 2.
                    AppBarKt.TopAppBar_GHTll3U(ComposableLambdaKt.rememberComposableLambda(1903143671, true, new ComicMoreTitle(comicMoreUiState), composer, 54), null, ComposableLambdaKt.rememberComposableLambda(-650180427, true, new ScreenLambda2((Function0) callback, 10), composer, 54), ComposableLambdaKt.rememberComposableLambda(1381949164, true, new ComicTopBarActions((Function0) extra, 2), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                Function1 onConfirm = (Function1) state;
                final MutableState mutableState = (MutableState) callback;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(500997645, intValue, -1, "com.sybevel.compose.ui.screens.community.CommunityAdminReportDeleteConfirmDialog.<anonymous> (CommunityAdminReportDeleteConfirmDialog.kt:44)");
                    }
                    composer.startReplaceGroup(-1633490746);
                    // The click action is rebuilt only when the confirm handler or the text state
                    // object changes; otherwise the remembered instance is reused.
                    boolean changed = composer.changed(onConfirm) | composer.changed(mutableState);
                    Object rememberedValue = composer.rememberedValue();
                    // On first composition the slot holds the empty marker, so the action is
                    // created even when nothing has changed.
                    if ((changed || rememberedValue == Composer.Companion.getEmpty())) {
                        rememberedValue = new ChipClickAction(11, onConfirm, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // The replace group around remember keeps this slot at a fixed position in the
                    // composition.
                    composer.endReplaceGroup();
                    // Enabled only when extra's Boolean is true and the trimmed text is non-empty;
                    // for example "  " trims to "" of length 0 and disables the button. The
                    // container colour is the theme's error colour, and mask 490 leaves modifier,
                    // shape, elevation, border, padding and interaction source at default.
                    ButtonKt.Button((Function0) rememberedValue, null, ((Boolean) ((MutableState) extra).getValue()).booleanValue() && StringsKt.trim((String) mutableState.getValue()).toString().length() > 0, null, ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getError_0d7_KjU(), 0L, 0L, 0L, composer, ButtonDefaults.$stable << 12, 14), null, null, null, null, CommunityAdminReportComposables.composable, composer, 805306368, 490);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1127667710, intValue, -1, "com.sybevel.compose.ui.screens.community.identity.CommunityTitleScreen.<anonymous> (CommunityTitleScreen.kt:34)");
                    }
                    Function2 title = CommunityTitleComposables.composable;
                    // Default mask 242 also sets bit 6, so the null colours argument falls back to
                    // the library's default colours.
                    AppBarKt.TopAppBar_GHTll3U(title, null, ComposableLambdaKt.rememberComposableLambda(-411947780, true, new ScreenLambda2((Function0) callback, 27), composer, 54), ComposableLambdaKt.rememberComposableLambda(-51096461, true, new ComposeSlotLambda(11, (ValidityState) state, (Function0) extra), composer, 54), 0.0f, null, null, null, composer, 3462, 242);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                CreatePostState createPostState = (CreatePostState) state;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-947279482, intValue, -1, "com.sybevel.compose.ui.screens.community.CreatePostScreen.<anonymous> (CreatePostScreen.kt:209)");
                    }
                    // The navigation and actions slots both get the same CreatePostState; the
                    // title is a fixed composable.
                    AppBarKt.TopAppBar_GHTll3U(ComposableConstants.composable, null, ComposableLambdaKt.rememberComposableLambda(1659189632, true, new NoticeListScaffoldContent(5, (Function0) callback, createPostState), composer, 54), ComposableLambdaKt.rememberComposableLambda(329462135, true, new CreatePostTopBarContent((Function0) extra, createPostState), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1303347971, intValue, -1, "com.sybevel.compose.ui.screens.download.DownloadSelectScreen.<anonymous> (DownloadSelectScreen.kt:188)");
                    }
                    // The state is cast to DownloadSelectState before being passed to the actions
                    // lambda with tag 15.
                    AppBarKt.TopAppBar_GHTll3U(DownloadSelectLambdas.composable, null, ComposableLambdaKt.rememberComposableLambda(1605143875, true, new ScreenActionLambda((Function0) callback, 4), composer, 54), ComposableLambdaKt.rememberComposableLambda(1227228588, true, new ComposeSlotLambda(15, (Object) (DownloadSelectState) state, (Object) (Function0) extra), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1309632855, intValue, -1, "com.sybevel.compose.ui.screens.message.MessageTabs.<anonymous> (MessageScreen.kt:258)");
                    }
                    // Tabs follow the declaration order of HistoryType.entries, so reordering the
                    // enum reorders the tabs.
                    final Iterable entries = HistoryType.entries;
                    HistoryType historyType = (HistoryType) state;
                    final Function1 onTabSelected = (Function1) callback;
                    final HistoryCounts historyCounts = (HistoryCounts) extra;
                    for (final HistoryType tab : (Iterable<HistoryType>) entries) {
                        // Compared by reference, which is enough for enum constants; if the state
                        // matches no entry, no tab is selected.
                        boolean selected = historyType == tab;
                        composer.startReplaceGroup(-1633490746);
                        // Keyed on the tab's ordinal as well as the handler, so each tab's
                        // remembered click action captures its own tab.
                        boolean changed = composer.changed(onTabSelected) | composer.changed(tab.ordinal());
                        Object rememberedValue = composer.rememberedValue();
                        if ((changed || rememberedValue == Composer.Companion.getEmpty())) {
                            rememberedValue = new TopicBackAction(0, onTabSelected, tab);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        composer.endReplaceGroup();
                        // The label lambda gets the counts together with the tab, so each tab can
                        // show its own count.
                        TabKt.Tab_wqdebIU(selected, (Function0) rememberedValue, null, false, ComposableLambdaKt.rememberComposableLambda(843334160, true, new NoticeListScaffoldContent(9, historyCounts, tab), composer, 54), null, 0L, 0L, null, composer, 24576, 492);
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1184736954, intValue, -1, "com.sybevel.compose.ui.screens.community.PostDetailScreen.<anonymous>.<anonymous>.<anonymous> (PostDetailScreen.kt:215)");
                    }
                    Function2 title = PostDetailIconSlot.composable;
                    // Default mask 162 clears bit 4, unlike the 178 used elsewhere, so
                    // Dimens.height is applied as the expanded height of this centre-aligned bar.
                    AppBarKt.CenterAlignedTopAppBar_GHTll3U(title, null, ComposableLambdaKt.rememberComposableLambda(-310739667, true, new ScreenContentLambda((Function0) callback, 1), composer, 54), ComposableLambdaKt.rememberComposableLambda(2007414102, true, new ComposeSlotLambda(27, (PostDetailUiState) state, (MutableState) extra), composer, 54), Dimens.height, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 28038, 162);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1171458634, intValue, -1, "com.sybevel.compose.ui.screens.profile.ProfileScreen.<anonymous> (ProfileScreen.kt:208)");
                    }
                    Function2 title = DialogLambdas.composable;
                    // Like kind 4, default mask 242 gives default colours; both actions-slot
                    // inputs are Function0 values.
                    AppBarKt.TopAppBar_GHTll3U(title, null, ComposableLambdaKt.rememberComposableLambda(725336188, true, new ScreenContentLambda((Function0) callback, 2), composer, 54), ComposableLambdaKt.rememberComposableLambda(1093226661, true, new ComposeSlotLambda(28, (Function0) state, (Function0) extra), composer, 54), 0.0f, null, null, null, composer, 3462, 242);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                PublishTopicState publishTopicState = (PublishTopicState) state;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1133274107, intValue, -1, "com.sybevel.compose.ui.screens.community.PublishTopicScreen.<anonymous> (PublishTopicScreen.kt:140)");
                    }
                    // Any kind that is not 0 to 9 lands here; both slots get the same
                    // PublishTopicState.
                    AppBarKt.TopAppBar_GHTll3U(DiscardDialogSlots.composable, null, ComposableLambdaKt.rememberComposableLambda(-145213697, true, new NoticeListScaffoldContent(12, (Function0) callback, publishTopicState), composer, 54), ComposableLambdaKt.rememberComposableLambda(-1315717258, true, new ComposeSlotLambda(29, publishTopicState, (Function0) extra), composer, 54), 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, TopAppBarDefaults.$stable << 15, 30), null, composer, 3462, 178);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Kind comes last; callback must already be a Function0, while state and extra stay untyped.
     */
    public AppBarContent(Function0 callback, Object state, Object extra, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
        this.extra = extra;
    }

    /**
     * Both callback and extra must be Function0 values here, which fits the kinds that pass
     * navigation and action handlers.
     */
    public AppBarContent(Function0 callback, Function0 extra, Object state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.extra = extra;
        this.state = state;
    }
}
