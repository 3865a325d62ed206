/*
 * A Compose content lambda that draws the captured vector icon with 10 dp padding on every side
 * and no content description. It skips its group when the low two bits of the change mask are 2
 * and the composer allows skipping.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PushSettingIcon implements Function2 {
    public final ImageVector $icon;

    public PushSettingIcon(ImageVector imageVector) {
        this.$icon = imageVector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        if ((intValue & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1154081415, intValue, -1, "com.sybevel.compose.ui.screens.settings.PushSettingCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PushSettingsScreen.kt:420)");
            }
            // The null content description leaves this icon without an accessibility label.
            IconKt.Icon_ww6aTOc(this.$icon, null, PaddingKt.padding_3ABfNKs(Modifier.Companion, 10f), 0L, composer, 432, 8);
            // The trace end is issued only when a trace is running, matching the conditional start
            // above.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }
        composer.skipToGroupEnd();
        return Unit.INSTANCE;
    }
}
