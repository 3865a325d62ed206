/*
 * Content of a navigation destination that draws nothing and only starts a launched effect built
 * around the navigation controller.
 */
package app.core;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.EffectsKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class CommunityAdminRouteContent implements Function4 {
    public final NavHostController controller;

    public CommunityAdminRouteContent(NavHostController navHostController) {
        this.controller = navHostController;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope animatedContentScope = (AnimatedContentScope) obj;
        NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int intValue = ((Number) obj4).intValue();
        // A trace section opens only when the helper reports tracing, and it is closed at the end
        // only if a trace is still in progress.
        if (ComposeUtils.isTracing(animatedContentScope, "$this$composable", navBackStackEntry, "it")) {
            ComposerKt.traceEventStart(2089517689, intValue, -1, "com.sybevel.compose.navigation.communityAdminDestinations.<anonymous> (CommunityAdminNavigation.kt:33)");
        }
        Unit unit = Unit.INSTANCE;
        composer.startReplaceGroup(5004770);
        NavHostController navHostController = this.controller;
        // The remembered effect block is rebuilt only when the controller instance differs from
        // the last composition or when nothing has been stored yet, which the empty sentinel
        // marks.
        boolean changedInstance = composer.changedInstance(navHostController);
        Object rememberedValue = composer.rememberedValue();
        if (changedInstance || rememberedValue == Composer.Companion_2.getEmpty()) {
            rememberedValue = new EffectRunner(navHostController, null, 0);
            composer.updateRememberedValue(rememberedValue);
        }
        composer.endReplaceGroup();
        // The effect is keyed on Unit, a constant. It therefore starts once when the destination
        // enters composition and is not restarted when the remembered block is replaced.
        EffectsKt.LaunchedEffect(unit, (Function2) rememberedValue, composer, 6);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return unit;
    }
}
