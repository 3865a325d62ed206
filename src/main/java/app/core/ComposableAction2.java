/*
 * Restart lambda for three composables that each take a Function0 callback and a Modifier. The
 * Compose runtime calls invoke with a Composer and an Integer, and invoke re-calls the composable
 * chosen by variant with the arguments captured at construction.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableAction2 implements Function2 {
    /**
     * 0 selects DownloadLoginRequired, 1 selects homeSearchPill, and every other value selects
     * InviteRulesEntryCard.
     */
    public final int variant;
    public final Function0 $content;
    public final Modifier $modifier;
    /**
     * Changed-flags from the original call; each restart ORs in 1 to set the low bit and passes
     * the result through updateChangedFlags.
     */
    public final int $flags;

    public ComposableAction2(Function0 function0, Modifier modifier, int i, int i2) {
        this.variant = i2;
        this.$content = function0;
        this.$modifier = modifier;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = variant;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // variant selects which composable is restarted
        switch (i) {
            case 0:
                DownloadSelectScreenKt.DownloadLoginRequired(this.$content, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 1:
                HomeScreenKt.homeSearchPill(this.$content, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            default:
                InviteScreenKt.InviteRulesEntryCard(this.$content, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
        }
    }
}
