/*
 * Restart lambda for two composables that take a list of entries and a Modifier. When the Compose
 * runtime invokes it with a Composer, it re-calls FeedbackDetailImages if variant is 0 and
 * RewardRulesCard otherwise, passing the captured list, modifier and flags.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableListAction implements Function2 {
    public final int variant;
    /**
     * The same list object is passed on every restart, so the composable sees any changes made to
     * it since construction.
     */
    public final ArrayList $entries;
    public final Modifier $modifier;
    public final int $flags;

    public ComposableListAction(ArrayList list, Modifier modifier, int i, int i2) {
        this.variant = i2;
        this.$entries = list;
        this.$modifier = modifier;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = variant;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                FeedbackDetailPartsKt.FeedbackDetailImages(this.$entries, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            default:
                InviteScreenKt.RewardRulesCard(this.$entries, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
        }
    }
}
