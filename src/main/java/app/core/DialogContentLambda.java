/*
 * Supplies the composable button content for several dialogs and picks what to draw from the kind
 * fixed at construction. Each call gets a Composer and a changed-flags integer. It skips its body
 * when the composer allows it. Otherwise it emits a TextButton for kinds 0 to 3, or an IconButton
 * for any other kind, and the button is enabled only when inProgress is false. The onClick field
 * is cast to Function0 for kinds 0 to 3 and to Function1 otherwise, so each kind must be given a
 * callback of the matching shape.
 */
package app.core;

import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class DialogContentLambda implements Function2 {

    /**
     * Picks the branch in invoke: 0 to 3 select a TextButton variant, and every other value falls
     * to the IconButton branch.
     */
    public final int kind;
    /**
     * Kept as the general Function type because the default branch needs a one-argument callback
     * while the others need a no-argument one; a callback of the wrong shape fails with
     * ClassCastException at the cast.
     */
    public final Function onClick;
    /**
     * Every branch passes !inProgress as enabled, so inProgress true gives enabled false and the
     * button cannot be pressed.
     */
    public final boolean inProgress;

    public DialogContentLambda(Function onClick, boolean inProgress, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.inProgress = inProgress;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Number) obj2).intValue();
                // The body runs unless the low two bits of the flags equal 2 and the composer also
                // reports skipping; in that case skipToGroupEnd moves past the existing group
                // instead of emitting it again.
                if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
                    // Tracing is bracketed only when a trace is active, so the start and end calls
                    // stay paired.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1660252976, changedFlags, -1, "com.sybevel.compose.ui.screens.community.CommunityDeleteConfirmDialog.<anonymous> (CommunityActionDialogs.kt:139)");
                    }
                    Function0 action = (Function0) this.onClick;
                    boolean busy = this.inProgress;
                    // The label captures busy, so DialogConfirmLabel receives the same in-progress
                    // flag that disables the button; kinds 1 to 3 reuse shared label content
                    // instead.
                    Function3 label = (Function3) ComposableLambdaKt.rememberComposableLambda(-289011245, true, new DialogConfirmLabel(busy), composer, 54);
                    ButtonKt.TextButton(action, null, !busy, null, null, null, null, null, null, label, composer, 805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 1: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Number) obj2).intValue();
                if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2125935506, changedFlags, -1, "com.sybevel.compose.ui.screens.community.CommunityDeleteConfirmDialog.<anonymous> (CommunityActionDialogs.kt:157)");
                    }
                    // Same shape as kind 0, but the label is a shared object from
                    // CommunityDialogSingletons, so nothing is remembered here.
                    ButtonKt.TextButton((Function0) this.onClick, null, !this.inProgress, null, null, null, null, null, null, (Function3) CommunityDialogSingletons.buttonContent, composer, 805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 2: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Number) obj2).intValue();
                if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-111985821, changedFlags, -1, "com.sybevel.compose.ui.screens.profile.ProfileTextEditDialog.<anonymous> (ProfileScreen.kt:864)");
                    }
                    // Uses the profile text-edit label from ProfileDialogSingletons; only the
                    // label and trace key differ from kind 1.
                    ButtonKt.TextButton((Function0) this.onClick, null, !this.inProgress, null, null, null, null, null, null, (Function3) ProfileDialogSingletons.textEditButtonContent, composer, 805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 3: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Number) obj2).intValue();
                if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(971036704, changedFlags, -1, "com.sybevel.compose.ui.screens.profile.SexPickerDialog.<anonymous> (ProfileScreen.kt:759)");
                    }
                    // Uses the sex-picker label from ProfileDialogSingletons and otherwise behaves
                    // like kinds 1 and 2.
                    ButtonKt.TextButton((Function0) this.onClick, null, !this.inProgress, null, null, null, null, null, null, (Function3) ProfileDialogSingletons.sexPickerButtonContent, composer, 805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            default: {
                Composer composer = (Composer) obj;
                int changedFlags = ((Number) obj2).intValue();
                // Only this branch treats onClick as a one-argument function; ActionLambda wraps
                // it into the no-argument form IconButton expects.
                Function1 callback = (Function1) this.onClick;
                if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(297645739, changedFlags, -1, "com.sybevel.compose.ui.screens.community.CommunityAdminManagementScreen.<anonymous>.<anonymous> (CommunityAdminManagementScreen.kt:32)");
                    }
                    // The replace group gives the remembered action a stable slot that is looked
                    // up again on each recomposition.
                    composer.startReplaceGroup(5004770);
                    boolean changed = composer.changed(callback);
                    Object remembered = composer.rememberedValue();
                    // A new ActionLambda is built only when the callback differs from the last one
                    // seen or nothing is stored yet; otherwise the stored instance is reused, so
                    // IconButton gets an unchanged onClick.
                    if (changed || remembered == Composer.Companion.getEmpty()) {
                        remembered = new ActionLambda(callback, 11);
                        composer.updateRememberedValue(remembered);
                    }
                    Function0 action = (Function0) remembered;
                    composer.endReplaceGroup();
                    IconButtonKt.IconButton(action, null, !this.inProgress, null, null, (Function2) AdminScreenSingletons.iconContent, composer, 196608, 26);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
        }
        // Every branch, including a skipped body, returns Unit.
        return Unit.INSTANCE;
    }
}
