/*
 * Recomposition callback for the sex picker dialog. It holds the arguments of one call and, when
 * Compose invokes it with a composer, calls ProfileScreenKt.sexPickerDialog again with them.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentInvoker implements Function2 {

    public final int selectedIndex;
    public final boolean enabled;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    /**
     * Changed-flags value captured from the original call; invoke ORs in 1 before passing it
     * through updateChangedFlags.
     */
    public final int flags;

    public ContentInvoker(int selectedIndex, boolean enabled, Function1 onSelect, Function0 onDismiss, int flags) {
        super();
        this.selectedIndex = selectedIndex;
        this.enabled = enabled;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        ((Number)changedArg).intValue();
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        ProfileScreenKt.sexPickerDialog(this.selectedIndex, this.enabled, this.onSelect, this.onDismiss, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
