/*
 * Draws one small piece of Compose UI, chosen by kind: either a single Material3 button whose
 * click runs the stored onClick, or a TopAppBar whose slot holds a nested composable built from
 * the same onClick. The Compose runtime invokes an instance as a two-argument function with the
 * Composer and an int of change flags, and every path returns Unit. Top-bar kinds wrap a button
 * kind: 1 wraps 0, 4 wraps 3, 6 wraps 5, 18 wraps 17, 20 wraps 19, and any unmatched value wraps
 * 28, while kind 24 wraps a ButtonLambda instead. Every branch runs the same steps in the same
 * order: a skip check, an optional trace start, one Material3 component call, and an optional
 * trace end.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Composable button and top bar content; kind selects the call site. */
public final class TopBarContent implements Function2 {

    /**
     * Selects the switch branch in invoke. Values 0 through 28 pick a named case, and every other
     * value, negatives included, falls to default and draws the topic-picker top bar. The field is
     * final, so one instance always renders the same branch.
     */
    public final int kind;
    /**
     * Click handler handed unchanged to whichever button the branch draws. Top-bar branches never
     * call it themselves; they pass it to the child they create, so one handler reaches the nested
     * button. The constructor does no null check, so whatever is stored reaches the Material3 call
     * as given.
     */
    public final Function0 onClick;

    /**
     * The parameter order is (onClick, kind), the reverse of the field order. This matters when
     * the top-bar branches build children, for example new TopBarContent(onClick, 0) in case 1.
     */
    public TopBarContent(Function0 onClick, int kind) {
        this.kind = kind;
        this.onClick = onClick;
    }

    /**
     * The Compose runtime calls this with a Composer as a and the change-flag int as b. Each
     * branch casts both itself, so a wrong type throws ClassCastException and a null b throws
     * NullPointerException from intValue. The result is always Unit.INSTANCE, Kotlin's no-value
     * object, because Function2 has to return an Object.
     */
    @Override
    public final Object invoke(Object a, Object b) {
        // Branches share no state except onClick. A top-bar branch passes rememberComposableLambda
        // the same number its child later uses as its trace key: 532319113 in case 1 and case 0,
        // and -65483491 in case 4 and case 3. Adding a nested pair means keeping those two numbers
        // equal.
        switch (kind) {
            // Icon button with its icon from AboutScreenLambdas.iconContent. Case 1 creates this
            // instance as the navigation slot of the about top bar.
            case 0: {
                // The same composer is passed into the skip check, the component call and any
                // nested calls, so everything this branch emits goes through it.
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                // Only the low two bits are tested below; the whole value is still forwarded to
                // traceEventStart.
                int changed = ((Number) b).intValue();
                // Skips only when (changed & 3) == 2 and the composer reports it may skip. For
                // changed = 2, 2 & 3 = 2, so a skipping composer jumps to the group end and
                // nothing is emitted. For changed = 3 or 0 the test fails and the button is
                // composed again.
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    // The skip path returns Unit.INSTANCE too, so the caller gets the same result
                    // whether or not anything was drawn, and the rest of the branch never runs
                    // after skipToGroupEnd.
                    return Unit.INSTANCE;
                }
                // Trace events are emitted only while a trace is in progress. The string is just a
                // label attached to the event and has no effect on layout.
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(532319113, changed, -1, "com.sybevel.compose.ui.screens.about.AboutScreen.<anonymous>.<anonymous> (AboutScreen.kt:124)");
                }
                // Draws the icon button with onClick and the icon holder. Every IconButton branch
                // in this switch passes the same placeholder arguments and the same trailing
                // 196608, 30; they differ only in the icon holder class.
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, AboutScreenLambdas.iconContent, composer, 196608, 30);
                // The end check repeats the start check, so each traceEventStart is paired with
                // exactly one traceEventEnd while tracing is on.
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Top bar for the about screen: the title comes from AboutScreenLambdas.title and the
            // navigation slot holds a kind-0 child.
            case 1: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    // 1021284931 is this bar's own trace key, separate from the 532319113 it gives
                    // its child.
                    androidx.compose.runtime.ComposerKt.traceEventStart(1021284931, changed, -1, "com.sybevel.compose.ui.screens.about.AboutScreen.<anonymous> (AboutScreen.kt:115)");
                }
                // A new TopBarContent(onClick, 0) is allocated each time this branch runs and
                // handed to rememberComposableLambda under key 532319113. The colors argument is
                // null here, and the trailing integers are 390, 250, whereas the branches that
                // pass a color set use 390, 186.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(AboutScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(532319113, true, new TopBarContent(TopBarContent.this.onClick, 0), composer, 54), null, 0.0f, null, null, null, composer, 390, 250);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Text button in the optional-update dialog, labelled from
            // AppUpdateScreensLambdas.buttonContent. No case in this switch builds kind 2, so it
            // is never nested inside one of these top bars.
            case 2: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-598687257, changed, -1, "com.sybevel.compose.ui.OptionalUpdateDialog.<anonymous> (AppUpdateScreens.kt:173)");
                }
                // TextButton takes more parameters than IconButton, so its run of placeholders is
                // longer. Its trailing integers are 805306368, 510, the pair shared by every
                // Button, OutlinedButton and TextButton branch below.
                androidx.compose.material3.ButtonKt.TextButton(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, AppUpdateScreensLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicCategoryScreenLambdas.iconContent. Case 4 creates it under key
            // -65483491, the same number traced here.
            case 3: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-65483491, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicCategoryScreen.<anonymous>.<anonymous> (ComicCategoryScreen.kt:154)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicCategoryScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Comic-category top bar titled from ComicCategoryScreenLambdas.title. Unlike case 1,
            // it supplies an explicit color set.
            case 4: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-675672797, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicCategoryScreen.<anonymous> (ComicCategoryScreen.kt:146)");
                }
                // The colors come from TopAppBarDefaults.topAppBarColors: the first argument, the
                // container color, is the current theme's surface color read through the composer,
                // and the next four color arguments are all 0L. The child is kind 3, kept under
                // key -65483491.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(ComicCategoryScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-65483491, true, new TopBarContent(TopBarContent.this.onClick, 3), composer, 54), null, 0.0f, null, androidx.compose.material3.TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, androidx.compose.material3.MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, androidx.compose.material3.TopAppBarDefaults.$stable << 15, 30), null, composer, 390, 186);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicCommentDetailScreenLambdas.iconContent. Case 6 creates it
            // under key -1462104901.
            case 5: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1462104901, changed, -1, "com.sybevel.compose.ui.screens.comment.ComicCommentDetailScreen.<anonymous>.<anonymous> (ComicCommentDetailScreen.kt:175)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicCommentDetailScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Same shape as case 4: a surface-colored top bar titled from
            // ComicCommentDetailScreenLambdas.title, with kind 5 in the navigation slot.
            case 6: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1658310079, changed, -1, "com.sybevel.compose.ui.screens.comment.ComicCommentDetailScreen.<anonymous> (ComicCommentDetailScreen.kt:164)");
                }
                // Only the title holder, the child kind and the lambda key differ from case 4's
                // call. The color expression and the trailing 390, 186 are repeated as is.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(ComicCommentDetailScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-1462104901, true, new TopBarContent(TopBarContent.this.onClick, 5), composer, 54), null, 0.0f, null, androidx.compose.material3.TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, androidx.compose.material3.MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, androidx.compose.material3.TopAppBarDefaults.$stable << 15, 30), null, composer, 390, 186);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicCustomScreenLambdas.iconContent. No case here wraps kind 7, so
            // its key -1906563502 appears in this switch only as a trace key.
            case 7: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1906563502, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicCustomScreen.<anonymous>.<anonymous> (ComicCustomScreen.kt:134)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicCustomScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Outlined button for the comic-detail error state, labelled from
            // ComicDetailScreenLambdas.buttonContent. Pressing it runs onClick, which is its only
            // action.
            case 8: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-147107771, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicDetailErrorState.<anonymous> (ComicDetailScreen.kt:2092)");
                }
                // OutlinedButton gets the same argument layout and trailing pair as the TextButton
                // in case 2. Only the component and the label holder change.
                androidx.compose.material3.ButtonKt.OutlinedButton(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, ComicDetailScreenLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicDetailScreenLambdas.iconContent, the same holder class whose
            // buttonContent labels case 8.
            case 9: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(1859045964, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicDetailScreen.<anonymous>.<anonymous> (ComicDetailScreen.kt:287)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicDetailScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from ComicMoreScreenLambdas.iconContent. Like kind 7, no
            // top-bar case in this switch creates it.
            case 10: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-650180427, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicMoreScreen.<anonymous>.<anonymous> (ComicMoreScreen.kt:152)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicMoreScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from ComicPostsScreenLambdas.iconContent, traced under key
            // 981656869.
            case 11: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(981656869, changed, -1, "com.sybevel.compose.ui.screens.community.ComicPostsScreen.<anonymous>.<anonymous> (ComicPostsScreen.kt:158)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicPostsScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicRankScreenLambdas.iconContent. Case 13 takes its label from
            // the same holder class.
            case 12: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-427566638, changed, -1, "com.sybevel.compose.ui.screens.comic.ComicRankScreen.<anonymous>.<anonymous> (ComicRankScreen.kt:148)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicRankScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Filled Button for the rank error state, labelled from
            // ComicRankScreenLambdas.buttonContent and running onClick when pressed.
            case 13: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(1939534906, changed, -1, "com.sybevel.compose.ui.screens.comic.RankErrorState.<anonymous> (ComicRankScreen.kt:763)");
                }
                androidx.compose.material3.ButtonKt.Button(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, ComicRankScreenLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from ComicSearchScreenLambdas.iconContent. Its trace label shows four
            // nested anonymous levels, but it is drawn exactly like the other icon branches.
            case 14: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(294682688, changed, -1, "com.sybevel.compose.ui.screens.comic.SearchBody.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComicSearchScreen.kt:220)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, ComicSearchScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Filled Button in the comment-delete dialog, labelled from
            // CommentComponentsLambdas.buttonContent. Case 16 draws a second button in that
            // dialog, so the two need separate instances, each holding its own onClick.
            case 15: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-669340639, changed, -1, "com.sybevel.compose.ui.screens.comment.CommentDeleteDialog.<anonymous> (CommentComponents.kt:371)");
                }
                androidx.compose.material3.ButtonKt.Button(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, CommentComponentsLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Text button in the comment-delete dialog, labelled from
            // CommentComponentsLambdas.textButtonContent rather than buttonContent. This label
            // field is what sets it apart from case 15 besides the component type.
            case 16: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1209770145, changed, -1, "com.sybevel.compose.ui.screens.comment.CommentDeleteDialog.<anonymous> (CommentComponents.kt:376)");
                }
                androidx.compose.material3.ButtonKt.TextButton(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, CommentComponentsLambdas.textButtonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from CommentDetailScreenLambdas.iconContent. Case 18 creates it under
            // key -106044647.
            case 17: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-106044647, changed, -1, "com.sybevel.compose.ui.screens.community.CommentDetailScreen.<anonymous>.<anonymous> (CommentDetailScreen.kt:213)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommentDetailScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Surface-colored top bar titled from CommentDetailScreenLambdas.title, with kind 17
            // in the navigation slot. It follows the pattern of case 4.
            case 18: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(905133011, changed, -1, "com.sybevel.compose.ui.screens.community.CommentDetailScreen.<anonymous> (CommentDetailScreen.kt:202)");
                }
                // The child receives this instance's onClick, so whoever creates kind 18 decides
                // what the nested icon button does.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(CommentDetailScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-106044647, true, new TopBarContent(TopBarContent.this.onClick, 17), composer, 54), null, 0.0f, null, androidx.compose.material3.TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, androidx.compose.material3.MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, androidx.compose.material3.TopAppBarDefaults.$stable << 15, 30), null, composer, 390, 186);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from CommentListScreenLambdas.iconContent. Case 20 creates it under key
            // -595782840.
            case 19: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-595782840, changed, -1, "com.sybevel.compose.ui.screens.comment.CommentListScreen.<anonymous>.<anonymous> (CommentListScreen.kt:135)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommentListScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Comment-list top bar. Like case 1, it passes null for colors and uses the trailing
            // 390, 250.
            case 20: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1275707006, changed, -1, "com.sybevel.compose.ui.screens.comment.CommentListScreen.<anonymous> (CommentListScreen.kt:126)");
                }
                // The child is kind 19, so the key here and the trace key in case 19 are both
                // -595782840.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(CommentListScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-595782840, true, new TopBarContent(TopBarContent.this.onClick, 19), composer, 54), null, 0.0f, null, null, null, composer, 390, 250);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Text button in the community admin confirm dialog, labelled from
            // CommunityAdminComponentsLambdas.buttonContent.
            case 21: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(1449335149, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityAdminConfirmDialog.<anonymous> (CommunityAdminComponents.kt:178)");
                }
                androidx.compose.material3.ButtonKt.TextButton(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, CommunityAdminComponentsLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Text button in the report-delete confirm dialog, labelled from
            // CommunityAdminReportDeleteConfirmDialogLambdas.buttonContent. Apart from the label
            // holder, it is identical to case 21.
            case 22: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-219921777, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityAdminReportDeleteConfirmDialog.<anonymous> (CommunityAdminReportDeleteConfirmDialog.kt:47)");
                }
                androidx.compose.material3.ButtonKt.TextButton(TopBarContent.this.onClick, null, false, null, null, null, null, null, null, CommunityAdminReportDeleteConfirmDialogLambdas.buttonContent, composer, 805306368, 510);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from CommunityFeedScreenLambdas.iconContent, traced under key
            // -1535761196.
            case 23: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1535761196, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityFeedScreen.<anonymous>.<anonymous> (CommunityFeedScreen.kt:121)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommunityFeedScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Community-home top bar. It is the only top bar here whose nested content is not a
            // TopBarContent.
            case 24: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(1105957811, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityHomeScreen.<anonymous> (CommunityHomeScreen.kt:179)");
                }
                // The third argument, the navigation slot, is null, and the remembered lambda goes
                // fourth, into the actions slot. It wraps ButtonLambda(onClick, 5) under key
                // -1885828956. TopBarDimens.expandedHeight stands where the other bars pass 0.0f,
                // and the trailing integers change to 3078, 166.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(CommunityHomeScreenLambdas.title, null, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-1885828956, true, new ButtonLambda(TopBarContent.this.onClick, 5), composer, 54), TopBarDimens.expandedHeight, null, androidx.compose.material3.TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, androidx.compose.material3.MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, androidx.compose.material3.TopAppBarDefaults.$stable << 15, 30), null, composer, 3078, 166);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from CommunityMuteScreenLambdas.iconContent.
            case 25: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(981955046, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityMuteScreen.<anonymous>.<anonymous> (CommunityMuteScreen.kt:37)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommunityMuteScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from CommunityReportScreenLambdas.iconContent.
            case 26: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1216031141, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityReportScreen.<anonymous>.<anonymous> (CommunityReportScreen.kt:133)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommunityReportScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Standalone icon button from CommunityTitleScreenLambdas.iconContent, traced under
            // key -411947780.
            case 27: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-411947780, changed, -1, "com.sybevel.compose.ui.screens.community.identity.CommunityTitleScreen.<anonymous>.<anonymous> (CommunityTitleScreen.kt:35)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommunityTitleScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Icon button from CommunityTopicPickerScreenLambdas.iconContent. The default branch
            // creates it under key -578779489.
            case 28: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-578779489, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityTopicPickerScreen.<anonymous>.<anonymous> (CommunityTopicPickerScreen.kt:70)");
                }
                androidx.compose.material3.IconButtonKt.IconButton(TopBarContent.this.onClick, null, false, null, null, CommunityTopicPickerScreenLambdas.iconContent, composer, 196608, 30);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            // Handles kind 29 and every other value not matched above, negatives included. An
            // out-of-range kind therefore draws the topic-picker top bar instead of failing.
            default: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) a;
                int changed = ((Number) b).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventStart(-1488660135, changed, -1, "com.sybevel.compose.ui.screens.community.CommunityTopicPickerScreen.<anonymous> (CommunityTopicPickerScreen.kt:62)");
                }
                // Surface-colored top bar titled from CommunityTopicPickerScreenLambdas.title,
                // with kind 28 in the navigation slot under key -578779489. Its color expression
                // and trailing 390, 186 are the same as in cases 4, 6 and 18.
                androidx.compose.material3.AppBarKt.TopAppBar_GHTll3U(CommunityTopicPickerScreenLambdas.title, null, androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(-578779489, true, new TopBarContent(TopBarContent.this.onClick, 28), composer, 54), null, 0.0f, null, androidx.compose.material3.TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(androidx.compose.material3.MaterialTheme.INSTANCE.getColorScheme(composer, androidx.compose.material3.MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, composer, androidx.compose.material3.TopAppBarDefaults.$stable << 15, 30), null, composer, 390, 186);
                if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
                    androidx.compose.runtime.ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
