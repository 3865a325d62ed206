/*
 * Supplies the composable content for the post detail destination: each time the navigation host
 * composes it with a scope, back stack entry, composer and changed flags, it reads the postId
 * argument and a refresh token from the entry, takes the forum API, session store and refresh bus
 * from the container, and hands them to PostDetailRoute with navigation callbacks. Every callback
 * is built around the stored nav controller and remembered in the composition, so it is rebuilt
 * only when that controller instance changes. The call returns Unit.
 */
package app.core;

import android.os.BaseBundle;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import com.sybevel.compose.ui.screens.community.PostDetailViewModel;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Holds only the two dependencies and keeps no state between invocations, so one instance can
 * serve every recomposition.
 */
public final class PostScreenRoute implements Function4 {
    public final AppContainer appContainer;
    public final NavHostController navController;

    public PostScreenRoute(NavHostController navHostController, AppContainer appContainer) {
        this.appContainer = appContainer;
        this.navController = navHostController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope animatedContentScope = (AnimatedContentScope) obj;
        NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The fourth argument is the changed-flags bitmask from Compose; here it is only forwarded
        // to the trace event.
        int intValue = ((Number) obj4).intValue();
        if (ComposeUtils.checkedIsTraceInProgress(animatedContentScope, "$this$composable", navBackStackEntry, "backStackEntry")) {
            ComposerKt.traceEventStart(-134961801, intValue, -1, "com.sybevel.compose.navigation.SybeVelNavGraph.<anonymous>.<anonymous>.<anonymous> (SybeVelNavGraph.kt:118)");
        }
        // The arguments bundle may be null and postId may be absent; either way an empty string is
        // passed on, so PostDetailRoute never receives a null id.
        BaseBundle arguments = navBackStackEntry.getArguments();
        String string = arguments != null ? arguments.getString("postId") : null;
        if (string == null) {
            string = "";
        }
        // The token has a default of 0 while the key is unset on this entry's saved state handle;
        // because it is collected as State, writing a new value under that key recomposes this
        // destination with the new token, e.g. 0 before any write, then 1 after a write of 1.
        State collectAsState = SnapshotStateKt.collectAsState(navBackStackEntry.getSavedStateHandle().getStateFlow("post_refresh_token", 0L), (CoroutineContext) null, composer, 0, 1);
        AppContainer appContainer = this.appContainer;
        ForumApi forumApi = appContainer.getForumApi();
        SessionStore sessionStore = appContainer.getSessionStore();
        RefreshBus adRequestHandler = appContainer.getAdRequestHandler();
        long longValue = ((Number) collectAsState.getValue()).longValue();
        // Every remembered callback sits between this group start and the end below; remembered
        // reads must happen in the same order on each composition, so adding, removing or making
        // one conditional shifts the slots the others read.
        composer.startReplaceGroup(5004770);
        NavHostController navHostController = this.navController;
        boolean changedInstance = composer.changedInstance(navHostController);
        Object rememberedValue = composer.rememberedValue();
        // A new NavigationAction is built only when the slot is still empty or a different
        // controller instance arrives; otherwise the stored object is reused, so PostDetailRoute
        // keeps receiving the same instance.
        if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new NavigationAction(navHostController, 12);
            composer.updateRememberedValue(rememberedValue);
        }
        Function0 function0 = (Function0) rememberedValue;
        // The helper gets the same group key and the controller, and its result decides rebuilding
        // for each later callback as changedInstance does above.
        boolean changedController = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue2 = composer.rememberedValue();
        if (changedController || rememberedValue2 == Composer.Companion.getEmpty()) {
            rememberedValue2 = new NavigationAction(navHostController, 13);
            composer.updateRememberedValue(rememberedValue2);
        }
        Function0 function02 = (Function0) rememberedValue2;
        boolean changedController2 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue3 = composer.rememberedValue();
        if (changedController2 || rememberedValue3 == Composer.Companion.getEmpty()) {
            rememberedValue3 = new SelectCallback(navHostController, 28);
            composer.updateRememberedValue(rememberedValue3);
        }
        Function1 function1 = (Function1) rememberedValue3;
        boolean changedController3 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue4 = composer.rememberedValue();
        if (changedController3 || rememberedValue4 == Composer.Companion.getEmpty()) {
            rememberedValue4 = new ValueCallback(navHostController, 1);
            composer.updateRememberedValue(rememberedValue4);
        }
        Function2 function2 = (Function2) rememberedValue4;
        boolean changedController4 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue5 = composer.rememberedValue();
        if (changedController4 || rememberedValue5 == Composer.Companion.getEmpty()) {
            rememberedValue5 = new NavigationAction(navHostController, 14);
            composer.updateRememberedValue(rememberedValue5);
        }
        Function0 function03 = (Function0) rememberedValue5;
        boolean changedController5 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue6 = composer.rememberedValue();
        if (changedController5 || rememberedValue6 == Composer.Companion.getEmpty()) {
            rememberedValue6 = new ValueCallback(navHostController, 2);
            composer.updateRememberedValue(rememberedValue6);
        }
        Function2 function22 = (Function2) rememberedValue6;
        boolean changedController6 = ComposeUtils.restartReplaceGroupChangedInstance(composer, 5004770, navHostController);
        Object rememberedValue7 = composer.rememberedValue();
        if (changedController6 || rememberedValue7 == Composer.Companion.getEmpty()) {
            rememberedValue7 = new SelectCallback(navHostController, 29);
            composer.updateRememberedValue(rememberedValue7);
        }
        composer.endReplaceGroup();
        Set keys = SessionStore.keys;
        // The argument order must match the PostDetailRoute signature; the null values are the
        // modifier and the view model, left to their defaults by bits 11 and 13 of the default mask
        // (10240) after the two changed masks.
        PostDetailScreenKt.PostDetailRoute(string, forumApi, sessionStore, adRequestHandler, function0, function02, function1, function2, function03, function22, (Function1) rememberedValue7, (Modifier) null, longValue, (PostDetailViewModel) null, composer, 4672, 0, 10240);
        // The trace event is closed only if tracing is active at this point.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
