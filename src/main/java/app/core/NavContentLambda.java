/*
 * Supplies the content for one navigation destination. It takes two forum APIs, the session store
 * and the ad runtime from the container, creates three callbacks bound to the nav controller, and
 * passes all of them to showRankScreen. The callbacks are remembered in the composer, so
 * recomposition rebuilds them only when the controller instance changes or no value is stored yet.
 */
package app.core;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class NavContentLambda implements Function4 {
    public final AppContainer container;
    public final NavHostController navController;

    public NavContentLambda(NavHostController navHostController, AppContainer appContainer) {
        this.container = appContainer;
        this.navController = navHostController;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry it = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int intValue = ((Number) obj4).intValue();
        // When tracing is active, this starts a trace event, which the check before returning
        // closes with traceEventEnd.
        if (ComposeUtils.checkedIsTraceInProgress(composable, "$this$composable", it, "it")) {
            ComposerKt.traceEventStart(-1261199392, intValue, -1, "com.sybevel.compose.navigation.SybeVelNavGraph.<anonymous>.<anonymous>.<anonymous> (SybeVelNavGraph.kt:891)");
        }
        AppContainer appContainer = this.container;
        ForumApi forumApi = appContainer.getPrimaryForumApi();
        ForumApi forumApi2 = appContainer.getSecondaryForumApi();
        SessionStore sessionStore = appContainer.getSessionStore();
        AdRuntime adRuntime = appContainer.getAdRuntime();
        composer.startReplaceGroup(5004770);
        final NavHostController navHostController = this.navController;
        boolean changedInstance = composer.changedInstance(navHostController);
        Object it2 = composer.rememberedValue();
        // On first composition the slot holds the empty marker, so a handler is created and
        // stored; later passes reuse it while the controller stays the same.
        if (changedInstance || it2 == Composer.Companion.getEmpty()) {
            it2 = new NavActionHandler(navHostController, 24);
            composer.updateRememberedValue(it2);
        }
        Function0 function0 = (Function0) it2;
        boolean changedController = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object it3 = composer.rememberedValue();
        // The same remember rule applies to the second and third handlers; they differ only in
        // their type and the integer passed with the controller.
        if (changedController || it3 == Composer.Companion.getEmpty()) {
            it3 = new NavActionHandler(navHostController, 25);
            composer.updateRememberedValue(it3);
        }
        Function0 function02 = (Function0) it3;
        boolean changedController2 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object it4 = composer.rememberedValue();
        if (changedController2 || it4 == Composer.Companion.getEmpty()) {
            it4 = new NavHandler(navHostController, 12);
            composer.updateRememberedValue(it4);
        }
        Function1 function1 = (Function1) it4;
        // Closes the replace group opened above; an unbalanced group would break the composer's
        // slot table.
        composer.endReplaceGroup();
        Set set = SessionStore.Companion.getSESSION_KEYS();
        ComicRankScreenKt.showRankScreen(forumApi, forumApi2, sessionStore, function0, function02, function1, adRuntime, null, null, composer, 2097736, 384);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Returning Unit meets the Function4 contract; the screen's output goes through the
        // composer, not the return value.
        return Unit.INSTANCE;
    }
}
