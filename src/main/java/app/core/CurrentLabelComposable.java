/*
 * Renders a short fixed text label with the theme's labelSmall typography and 9 dp horizontal and
 * 5 dp vertical padding. It is a Function2 that takes a Composer and a Number of change flags;
 * INSTANCE is a shared instance that callers can pass where such a lambda is expected.
 */
package app.core;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CurrentLabelComposable implements Function2 {
    public static final CurrentLabelComposable INSTANCE = new CurrentLabelComposable();

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        // When the low two change bits equal 2 and the composer allows skipping, no text is
        // emitted and the group is closed as it stands.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1826728974, changed, -1, "com.sybevel.compose.ui.screens.invite.ComposableSingletons$InviteScreenKt.lambda$1826728974.<anonymous> (InviteScreen.kt:744)");
        }
        TextKt.Text__4IGK_g("当前", PaddingKt.padding_VpY3zN4(Modifier.Companion, 9f, 5f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getLabelSmall(), composer, 54, 0, 65532);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
