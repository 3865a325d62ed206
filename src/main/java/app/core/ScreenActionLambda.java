/*
 * Draws small Compose UI pieces for many screens: top app bars, navigation icon buttons, and
 * dialog or error-state buttons. One Function2 class covers them all, and its int kind picks a
 * branch in invoke. Compose calls invoke with a Composer and a changed-flags number, and each
 * branch either skips or emits one Material3 component wired to the shared onClick. Most top-bar
 * kinds build a second instance of this class with the same onClick and the matching icon kind,
 * remember it as a composable lambda, and hand it to TopAppBar as the navigation-icon slot, so one
 * callback reaches the icon button inside the bar. Instances hold no mutable state, and titles,
 * icons and labels come from static fields of screen-specific holder classes.
 */
package app.core;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Implements Function2 so an instance can be passed wherever Compose expects a (Composer, Int) ->
 * Unit content lambda. Both fields are final and set once, so an instance always renders the same
 * branch with the same callback, however often it recomposes.
 */
public final class ScreenActionLambda implements Function2 {
    /**
     * Selects the switch branch in invoke. Values 0 through 28 each have their own case, and any
     * other value, whether negative or above 28, falls to the default branch, which draws the
     * pick-comic navigation icon.
     */
    public final int kind;
    /**
     * Callback handed to whatever button the branch draws. In top-bar kinds the bar itself never
     * calls it; it is forwarded into the nested icon instance, so clicking the bar's navigation
     * icon runs this same function.
     */
    public final Function0 onClick;

    /**
     * Takes the callback first and the kind second, the reverse of the field order. The nested
     * constructions inside invoke pass (this.onClick, iconKind) in this same order.
     */
    public ScreenActionLambda(Function0 function0, int i) {
        this.kind = i;
        this.onClick = function0;
    }

    /**
     * Expects obj to be the Composer and obj2 a Number carrying the changed flags; any other types
     * fail at the casts with ClassCastException. Every branch returns Unit.INSTANCE, so the useful
     * work is the composition side effect, not the result.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each kind is the top bar, navigation icon or dialog button of one screen, all wired to onClick.
        switch (this.kind) {
            // Navigation icon of the download cache screen; kind 1 nests this kind as its icon
            // slot.
            case 0:
                Composer composer = (Composer) obj;
                // When the low two bits of the changed flags equal 2 and the composer reports it
                // is skipping, nothing has to be redrawn. For example, flags 6 give 6 & 3 = 2 and
                // may skip, while flags 7 give 3 and always render. Every branch repeats this same
                // test before drawing.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    // Skipping to the group end keeps the composer's slot table positioned as if
                    // the body had run. The previously emitted button stays in place without being
                    // rebuilt.
                    composer.skipToGroupEnd();
                } else {
                    // Tracing is paired: this start and the end after the component are both
                    // guarded by isTraceInProgress, so nothing is recorded when no trace is
                    // running.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-944676578, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.download.DownloadCacheScreen.<anonymous>.<anonymous> (DownloadCacheScreen.kt:127)");
                    }
                    // onClick fills the first parameter and the screen's icon content the sixth;
                    // the remaining IconButton parameters are left at their defaults.
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, DownloadCacheLambdas.navigationIcon, composer, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Download cache top bar. It wraps kind 0 with the same onClick as its navigation icon
            // and gives the bar container the theme's surface color.
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-891709020, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.download.DownloadCacheScreen.<anonymous> (DownloadCacheScreen.kt:118)");
                    }
                    // The key here equals the trace key used in kind 0. rememberComposableLambda
                    // keeps one lambda object across recompositions and updates its body, so the
                    // bar receives the same slot object each time rather than a fresh one.
                    ComposableLambda composableLambdaRememberComposableLambda = ComposableLambdaKt.rememberComposableLambda(-944676578, true, new ScreenActionLambda(this.onClick, 0), composer2, 54);
                    // MaterialTheme's stability value is read once and passed as the flags
                    // argument of getColorScheme below.
                    int i = MaterialTheme.$stable;
                    // The title comes from DownloadCacheLambdas.title. The container color is the
                    // current color scheme's surface, read through the composer, so it follows
                    // whichever MaterialTheme encloses this call.
                    AppBarKt.TopAppBar_GHTll3U(DownloadCacheLambdas.title, null, composableLambdaRememberComposableLambda, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer2, i).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer2, TopAppBarDefaults.$stable << 15, 30), null, composer2, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Primary action of the download membership dialog, drawn as a filled Button whose
            // label content comes from DownloadSelectLambdas.
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(463777720, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.download.DownloadMembershipDialog.<anonymous> (DownloadSelectScreen.kt:903)");
                    }
                    // onClick fills the first parameter and the label content the tenth; every
                    // parameter in between is left at its default.
                    ButtonKt.Button(this.onClick, null, false, null, null, null, null, null, null, DownloadSelectLambdas.membershipButtonLabel, composer3, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Second action of the same membership dialog, drawn as a TextButton. Its click goes
            // to this instance's single onClick field, so two different actions need two instances
            // with different callbacks.
            case 3:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(802065270, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.download.DownloadMembershipDialog.<anonymous> (DownloadSelectScreen.kt:908)");
                    }
                    ButtonKt.TextButton(this.onClick, null, false, null, null, null, null, null, null, DownloadSelectLambdas.membershipTextButtonLabel, composer4, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Navigation icon for the download select screen. No top-bar kind in this class nests
            // it.
            case 4:
                Composer composer5 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer5.getSkipping()) {
                    composer5.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1605143875, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.download.DownloadSelectScreen.<anonymous>.<anonymous> (DownloadSelectScreen.kt:197)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, DownloadSelectLambdas.navigationIcon, composer5, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback detail navigation icon; kind 6 nests it.
            case 5:
                Composer composer6 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer6.getSkipping()) {
                    composer6.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1672377603, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackDetailScreen.<anonymous>.<anonymous> (FeedbackDetailScreen.kt:144)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, FeedbackDetailLambdas.navigationIcon, composer6, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback detail top bar, built like kind 1 but with kind 5 as its navigation icon.
            case 6:
                Composer composer7 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer7.getSkipping()) {
                    composer7.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-877873859, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackDetailScreen.<anonymous> (FeedbackDetailScreen.kt:124)");
                    }
                    // The key matches kind 5's trace key, and the nested instance reuses
                    // this.onClick, so the outer and inner lambdas always share one callback.
                    ComposableLambda composableLambdaRememberComposableLambda2 = ComposableLambdaKt.rememberComposableLambda(1672377603, true, new ScreenActionLambda(this.onClick, 5), composer7, 54);
                    int i2 = MaterialTheme.$stable;
                    // Surface-colored container, as in kind 1; only the title holder differs.
                    AppBarKt.TopAppBar_GHTll3U(FeedbackDetailLambdas.title, null, composableLambdaRememberComposableLambda2, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer7, i2).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer7, TopAppBarDefaults.$stable << 15, 30), null, composer7, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback record navigation icon; kind 8 nests it.
            case 7:
                Composer composer8 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer8.getSkipping()) {
                    composer8.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(28757084, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackRecordScreen.<anonymous>.<anonymous> (FeedbackRecordScreen.kt:141)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, FeedbackRecordLambdas.navigationIcon, composer8, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback record top bar. It wraps kind 7 and uses the surface container color.
            case 8:
                Composer composer9 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer9.getSkipping()) {
                    composer9.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1766020202, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackRecordScreen.<anonymous> (FeedbackRecordScreen.kt:121)");
                    }
                    // The key matches the trace key of kind 7, which this nested instance will
                    // render.
                    ComposableLambda composableLambdaRememberComposableLambda3 = ComposableLambdaKt.rememberComposableLambda(28757084, true, new ScreenActionLambda(this.onClick, 7), composer9, 54);
                    int i3 = MaterialTheme.$stable;
                    AppBarKt.TopAppBar_GHTll3U(FeedbackRecordLambdas.title, null, composableLambdaRememberComposableLambda3, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer9, i3).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer9, TopAppBarDefaults.$stable << 15, 30), null, composer9, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback screen navigation icon; kind 10 nests it.
            case 9:
                Composer composer10 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer10.getSkipping()) {
                    composer10.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(268472576, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackScreen.<anonymous>.<anonymous> (FeedbackScreen.kt:191)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, FeedbackLambdas.navigationIcon, composer10, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Feedback top bar. Unlike kinds 1, 6 and 8, it passes null for the colors argument
            // with a different final flags value, so no surface color is set here.
            case 10:
                Composer composer11 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer11.getSkipping()) {
                    composer11.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-419305286, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.FeedbackScreen.<anonymous> (FeedbackScreen.kt:182)");
                    }
                    // The remembered icon lambda is created inline as an argument. Java evaluates
                    // arguments left to right before the call, so the remember still happens
                    // before TopAppBar runs, just as in the branches that use a local variable.
                    AppBarKt.TopAppBar_GHTll3U(FeedbackLambdas.title, null, ComposableLambdaKt.rememberComposableLambda(268472576, true, new ScreenActionLambda(this.onClick, 9), composer11, 54), null, 0.0f, null, null, null, composer11, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Help screen navigation icon; kind 12 nests it.
            case 11:
                Composer composer12 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer12.getSkipping()) {
                    composer12.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-577240419, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.HelpScreen.<anonymous>.<anonymous> (HelpScreen.kt:128)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, HelpLambdas.navigationIcon, composer12, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Help top bar. It wraps kind 11 and, like kind 10, passes null colors.
            case 12:
                Composer composer13 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer13.getSkipping()) {
                    composer13.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1167475415, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.help.HelpScreen.<anonymous> (HelpScreen.kt:119)");
                    }
                    AppBarKt.TopAppBar_GHTll3U(HelpLambdas.title, null, ComposableLambdaKt.rememberComposableLambda(-577240419, true, new ScreenActionLambda(this.onClick, 11), composer13, 54), null, 0.0f, null, null, null, composer13, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // History navigation icon; kind 14 nests it.
            case 13:
                Composer composer14 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer14.getSkipping()) {
                    composer14.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-468464364, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.history.HistoryScreen.<anonymous>.<anonymous> (HistoryScreen.kt:142)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, HistoryLambdas.navigationIcon, composer14, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // History top bar. It wraps kind 13 with the surface container color.
            case 14:
                Composer composer15 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer15.getSkipping()) {
                    composer15.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(174163534, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.history.HistoryScreen.<anonymous> (HistoryScreen.kt:126)");
                    }
                    ComposableLambda composableLambdaRememberComposableLambda4 = ComposableLambdaKt.rememberComposableLambda(-468464364, true, new ScreenActionLambda(this.onClick, 13), composer15, 54);
                    int i4 = MaterialTheme.$stable;
                    // Same color path as kind 1: the surface color is read from the scheme at
                    // composition time.
                    AppBarKt.TopAppBar_GHTll3U(HistoryLambdas.title, null, composableLambdaRememberComposableLambda4, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer15, i4).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer15, TopAppBarDefaults.$stable << 15, 30), null, composer15, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Button shown in the home error state, labeled by HomeLambdas.errorButtonLabel and
            // calling onClick when pressed.
            case 15:
                Composer composer16 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer16.getSkipping()) {
                    composer16.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1773935106, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.home.HomeErrorState.<anonymous> (HomeScreen.kt:1079)");
                    }
                    ButtonKt.Button(this.onClick, null, false, null, null, null, null, null, null, HomeLambdas.errorButtonLabel, composer16, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Home top bar, the only top-bar kind here that nests no ScreenActionLambda. onClick
            // goes into a HomeTopBarLambda placed in the title slot, and the navigation-icon
            // argument is null.
            case 16:
                Composer composer17 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer17.getSkipping()) {
                    composer17.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-21047363, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.home.HomeScreen.<anonymous> (HomeScreen.kt:149)");
                    }
                    HomeTopBarLambda homeTopBarLambda = new HomeTopBarLambda(this.onClick);
                    int i5 = MaterialTheme.$stable;
                    // The remembered HomeTopBarLambda is the bar's title content. The container
                    // uses the surface color as in kind 1, with different trailing flag values
                    // because the slots used differ.
                    AppBarKt.TopAppBar_GHTll3U(ComposableLambdaKt.rememberComposableLambda(-1302877575, true, homeTopBarLambda, composer17, 54), null, null, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer17, i5).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer17, TopAppBarDefaults.$stable << 15, 30), null, composer17, 6, 190);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Invitation code navigation icon; kind 18 nests it.
            case 17:
                Composer composer18 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer18.getSkipping()) {
                    composer18.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2094665956, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.invite.InvitationCodeScreen.<anonymous>.<anonymous> (InvitationCodeScreen.kt:126)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, InvitationCodeLambdas.navigationIcon, composer18, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Invitation code top bar. It wraps kind 17 and passes null colors, as kinds 10 and 12
            // do.
            case 18:
                Composer composer19 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer19.getSkipping()) {
                    composer19.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-404420194, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.invite.InvitationCodeScreen.<anonymous> (InvitationCodeScreen.kt:117)");
                    }
                    AppBarKt.TopAppBar_GHTll3U(InvitationCodeLambdas.title, null, ComposableLambdaKt.rememberComposableLambda(2094665956, true, new ScreenActionLambda(this.onClick, 17), composer19, 54), null, 0.0f, null, null, null, composer19, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Filled Button for the invite rules dialog, labeled by InviteTexts.rulesButtonLabel.
            case 19:
                Composer composer20 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer20.getSkipping()) {
                    composer20.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(545389108, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.invite.InviteRulesDialog.<anonymous> (InviteScreen.kt:1117)");
                    }
                    ButtonKt.Button(this.onClick, null, false, null, null, null, null, null, null, InviteTexts.rulesButtonLabel, composer20, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Invite screen navigation icon; kind 21 nests it.
            case 20:
                Composer composer21 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer21.getSkipping()) {
                    composer21.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1305527747, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.invite.InviteScreen.<anonymous>.<anonymous> (InviteScreen.kt:165)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, InviteTexts.navigationIcon, composer21, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Invite top bar. It wraps kind 20 and passes null colors.
            case 21:
                Composer composer22 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer22.getSkipping()) {
                    composer22.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(836394615, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.invite.InviteScreen.<anonymous> (InviteScreen.kt:156)");
                    }
                    AppBarKt.TopAppBar_GHTll3U(InviteTexts.title, null, ComposableLambdaKt.rememberComposableLambda(-1305527747, true, new ScreenActionLambda(this.onClick, 20), composer22, 54), null, 0.0f, null, null, null, composer22, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Login navigation icon; kind 23 nests it.
            case 22:
                Composer composer23 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer23.getSkipping()) {
                    composer23.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1264112138, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.auth.LoginScreen.<anonymous>.<anonymous> (LoginScreen.kt:117)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, LoginLambdas.navigationIcon, composer23, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Login top bar, the only bar here whose container takes the color scheme's background
            // color instead of surface.
            case 23:
                Composer composer24 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer24.getSkipping()) {
                    composer24.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1426371460, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.auth.LoginScreen.<anonymous> (LoginScreen.kt:114)");
                    }
                    ComposableLambda composableLambdaRememberComposableLambda5 = ComposableLambdaKt.rememberComposableLambda(-1264112138, true, new ScreenActionLambda(this.onClick, 22), composer24, 54);
                    int i6 = MaterialTheme.$stable;
                    // getBackground replaces getSurface here. Everything else matches the
                    // surface-colored bars, so the login bar blends with the screen background
                    // rather than the surface tone.
                    AppBarKt.TopAppBar_GHTll3U(LoginLambdas.title, null, composableLambdaRememberComposableLambda5, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer24, i6).getBackground_0d7_KjU(), 0L, 0L, 0L, 0L, composer24, TopAppBarDefaults.$stable << 15, 30), null, composer24, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // TextButton for the message detail dialog, labeled by
            // MessageAvatarPlaceholder.detailTextButtonLabel.
            case 24:
                Composer composer25 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer25.getSkipping()) {
                    composer25.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1292839653, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.message.MessageDetailDialog.<anonymous> (MessageScreen.kt:644)");
                    }
                    ButtonKt.TextButton(this.onClick, null, false, null, null, null, null, null, null, MessageAvatarPlaceholder.detailTextButtonLabel, composer25, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // IconButton on the message screen whose content is
            // MessageAvatarPlaceholder.actionIcon. No top-bar kind in this class nests it.
            case 25:
                Composer composer26 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer26.getSkipping()) {
                    composer26.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(739753584, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.message.MessageScreen.<anonymous>.<anonymous>.<anonymous> (MessageScreen.kt:194)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, MessageAvatarPlaceholder.actionIcon, composer26, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Notice detail navigation icon; kind 27 nests it.
            case 26:
                Composer composer27 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer27.getSkipping()) {
                    composer27.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(262652242, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.notice.NoticeDetailScreen.<anonymous>.<anonymous> (NoticeScreen.kt:278)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, NoticeComposables.detailNavigationIcon, composer27, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Notice detail top bar. It wraps kind 26, takes its title from
            // NoticeComposables.detailTitle, and uses the surface container color.
            case 27:
                Composer composer28 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer28.getSkipping()) {
                    composer28.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1316832116, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.notice.NoticeDetailScreen.<anonymous> (NoticeScreen.kt:275)");
                    }
                    // The key matches kind 26's trace key, pairing this remembered slot with the
                    // icon branch it renders.
                    ComposableLambda composableLambdaRememberComposableLambda6 = ComposableLambdaKt.rememberComposableLambda(262652242, true, new ScreenActionLambda(this.onClick, 26), composer28, 54);
                    int i7 = MaterialTheme.$stable;
                    AppBarKt.TopAppBar_GHTll3U(NoticeComposables.detailTitle, null, composableLambdaRememberComposableLambda6, null, 0.0f, null, TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(MaterialTheme.INSTANCE.getColorScheme(composer28, i7).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer28, TopAppBarDefaults.$stable << 15, 30), null, composer28, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Notice list navigation icon. No top-bar kind in this class nests it.
            case 28:
                Composer composer29 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer29.getSkipping()) {
                    composer29.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-698638581, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.notice.NoticeListScreen.<anonymous>.<anonymous> (NoticeScreen.kt:101)");
                    }
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, NoticeComposables.listNavigationIcon, composer29, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            // Catch-all branch: the pick-comic navigation icon, reached by kind 29 or any value
            // outside 0 to 28. A mistyped kind therefore renders this icon instead of throwing.
            default:
                Composer composer30 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer30.getSkipping()) {
                    composer30.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2128266270, ((Number) obj2).intValue(), -1, "com.sybevel.compose.ui.screens.community.PickComicForPostScreen.<anonymous>.<anonymous> (PickComicForPostScreen.kt:147)");
                    }
                    // Same IconButton shape as the other icon kinds, with
                    // PickComicAppBarSlots.navigationIcon as content and onClick as the action.
                    IconButtonKt.IconButton(this.onClick, null, false, null, null, PickComicAppBarSlots.navigationIcon, composer30, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
