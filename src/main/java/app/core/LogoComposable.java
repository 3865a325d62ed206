/*
 * Draws the app logo as a composable lambda that receives the Composer and an integer of change
 * flags. When those flags and the Composer both allow skipping, it skips the group. Otherwise it
 * emits an Image from the app_logo drawable, labelled with the app name and " Logo", inside trace
 * events when tracing is active.
 */
package app.core;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import app.client.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LogoComposable implements Function2 {
    public final String appName;

    public LogoComposable(String str) {
        this.appName = str;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // Skips only when the low two bits equal 2 and the Composer is skipping; any other flag
        // value redraws the image.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The start and end trace calls share the same check, so they pair up only while
            // tracing is in progress.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1129155287, intValue, -1, "com.sybevel.compose.ui.screens.about.AboutHeaderCard.<anonymous>.<anonymous>.<anonymous> (AboutScreen.kt:216)");
            }
            // The size modifier gets 82f as its Dp value, then passes through
            // ArrangementHelper.arrange with 18.
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.app_logo, composer, 0), CompositionScopeHelper.withSuffix(this.appName, " Logo"), ArrangementHelper.arrange(SizeKt.size_3ABfNKs(Modifier.Companion, 82f), 18), null, null, 0.0f, null, composer, 0, 120);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
