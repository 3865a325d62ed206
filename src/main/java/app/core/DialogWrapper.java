/*
 * Calls one of two confirm-style dialog composables again with the title and the confirm and
 * dismiss callbacks captured at construction: kind 0 calls CommentDeleteDialog and any other kind
 * calls ConfirmDialog. It passes on the stored changed flags, not the integer given to invoke.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DialogWrapper implements Function2 {
    public final int kind;
    public final String title;
    public final Function0 onConfirm;
    public final Function0 onDismiss;
    /**
     * Flags captured when this wrapper was created; invoke sets their lowest bit and passes them
     * through updateChangedFlags before each call.
     */
    public final int changedFlags;

    public DialogWrapper(String title, Function0 onConfirm, Function0 onDismiss, int changedFlags, int kind) {
        this.kind = kind;
        this.title = title;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
    }


    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // The second argument is cast to Integer and read, but its value is not used.
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                CommentListPartsKt.CommentDeleteDialog(this.title, this.onConfirm, this.onDismiss, composer, updateChangedFlags);
                break;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsScreenKt.ConfirmDialog(this.title, this.onConfirm, this.onDismiss, composer2, updateChangedFlags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
