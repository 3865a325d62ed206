/*
 * Draws the reply input bar at the foot of a comment detail screen, as a Compose lambda that takes
 * a Composer and an int of changed flags. The kind field picks one of two branches. Kind 0 reads a
 * CommentDetailState2 through getters and calls ComicCommentReplyInputBar. Any other kind reads a
 * CommentDetailState through public fields and calls CommentReplyInputBar. Each branch takes the
 * author name, draft, reply target, hint and sending flag from the state, wraps the enabled flag
 * and the two actions in a remembered ActionCallback2, and passes all of it to the bar.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CommentDetailLambda implements Function2 {

    /**
     * 0 selects the comic-comment branch; every other value falls to the default branch.
     */
    public final int kind;
    /**
     * When false, invoke still runs the trace start and end calls but emits no bar.
     */
    public final boolean visible;

    /**
     * Cast to CommentDetailState2 when kind is 0 and to CommentDetailState otherwise, so the
     * caller must pair the state type with the kind or the first composition throws
     * ClassCastException.
     */
    public final Object state;

    /**
     * Passed to the bar and captured in the remembered callback; a new value forces a new
     * callback.
     */
    public final boolean enabled;
    public final Function1 inputHandler;

    public final Function0 barAction;

    /**
     * Wrapped together with enabled and secondaryAction in ActionCallback2; its identity is
     * checked with composer.changed.
     */
    public final Function0 primaryAction;

    public final Function0 secondaryAction;

    /**
     * The trailing int becomes kind, and the three Function0 arguments go, in order, to barAction,
     * primaryAction and secondaryAction.
     */
    public CommentDetailLambda(boolean z, Object obj, boolean z2, Function1 function1, Function0 function0, Function0 function02, Function0 function03, int i) {
        this.kind = i;
        this.visible = z;
        this.state = obj;
        this.enabled = z2;
        this.inputHandler = function1;
        this.barAction = function0;
        this.primaryAction = function02;
        this.secondaryAction = function03;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue;
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                intValue = ((Number) obj2).intValue();
                // The body is skipped only when the low two bits of the flags equal 2 and the
                // composer is skipping. For example, 6 (low bits 2) skips while skipping, but 7
                // (low bits 3) runs the body.
                if ((intValue & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        // This start call is paired with traceEventEnd below, which runs whether
                        // or not the bar is drawn.
                        ComposerKt.traceEventStart(1812846402, intValue, -1, "com.sybevel.compose.ui.screens.comment.ComicCommentDetailScreen.<anonymous> (ComicCommentDetailScreen.kt:188)");
                    }
                    if (this.visible) {
                        CommentDetailState2 commentDetailState2 = (CommentDetailState2) this.state;
                        CommentItem commentItem2 = commentDetailState2.getRootComment();
                        // A missing root comment and a null author name both fall back to an empty
                        // string, so the bar never gets a null name.
                        String strAuthorName = commentItem2 != null ? commentItem2.getAuthorName() : null;
                        if (strAuthorName == null) {
                            strAuthorName = "";
                        }
                        String str = commentDetailState2.getDraft();
                        CommentReplyTarget commentReplyTarget = commentDetailState2.getReplyTarget();
                        String str2 = commentDetailState2.getHint();
                        boolean z = commentDetailState2.isSending();
                        // The replace group gives the remembered callback its own slot, so the
                        // lookup below finds the value it stored on the last pass.
                        composer.startReplaceGroup(-1746271574);
                        boolean z2 = this.enabled;
                        // The results are combined with | rather than || so that every changed
                        // call runs, because each call records its argument for the next
                        // comparison.
                        boolean zChanged = composer.changed(z2);
                        Function0 function0 = this.primaryAction;
                        boolean zChanged2 = zChanged | composer.changed(function0);
                        Function0 function02 = this.secondaryAction;
                        boolean zChanged3 = zChanged2 | composer.changed(function02);
                        Object objRememberedValue = composer.rememberedValue();
                        // A new callback is built on the first composition (Empty) or when any of
                        // the three inputs changed; otherwise the stored instance is reused, so
                        // the bar gets the same lambda.
                        if (zChanged3 || objRememberedValue == Composer.Companion.getEmpty()) {
                            // The trailing 0 here and the 1 in the other branch are the only
                            // difference between the two callback constructions.
                            objRememberedValue = new ActionCallback2(z2, function0, function02, 0);
                            composer.updateRememberedValue(objRememberedValue);
                        }
                        Function0 function03 = (Function0) objRememberedValue;
                        composer.endReplaceGroup();
                        // Passes !isSending, so this argument is true while no send is in
                        // progress; the other branch passes isSending as it is. The final 0 is the
                        // bar's own changed flags.
                        ComicCommentDetailScreenKt.ComicCommentReplyInputBar(strAuthorName, z2, str, commentReplyTarget, str2, !z, this.inputHandler, this.barAction, function03, composer, 0);
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping leaves the bar that was emitted before in place, without reading
                    // the state again.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                intValue = ((Number) obj2).intValue();
                if ((intValue & 3) != 2 || !composer2.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-14644942, intValue, -1, "com.sybevel.compose.ui.screens.community.CommentDetailScreen.<anonymous> (CommentDetailScreen.kt:226)");
                    }
                    if (this.visible) {
                        CommentDetailState commentDetailState = (CommentDetailState) this.state;
                        // Kind 1 reads the state's public fields, where kind 0 uses getters.
                        CommunityThreadComment communityThreadComment = commentDetailState.comment;
                        String strAuthorName2 = communityThreadComment != null ? communityThreadComment.getAuthorName() : null;
                        if (strAuthorName2 == null) {
                            strAuthorName2 = "";
                        }
                        String str3 = commentDetailState.draft;
                        CommentAuthor commentAuthor = commentDetailState.author;
                        String str4 = commentDetailState.hint;
                        boolean z3 = commentDetailState.isSending;
                        composer2.startReplaceGroup(-1746271574);
                        boolean z4 = this.enabled;
                        boolean zChanged4 = composer2.changed(z4);
                        Function0 function04 = this.primaryAction;
                        boolean zChanged5 = zChanged4 | composer2.changed(function04);
                        Function0 function05 = this.secondaryAction;
                        boolean zChanged6 = zChanged5 | composer2.changed(function05);
                        Object objRememberedValue2 = composer2.rememberedValue();
                        if (zChanged6 || objRememberedValue2 == Composer.Companion.getEmpty()) {
                            objRememberedValue2 = new ActionCallback2(z4, function04, function05, 1);
                            composer2.updateRememberedValue(objRememberedValue2);
                        }
                        Function0 function06 = (Function0) objRememberedValue2;
                        composer2.endReplaceGroup();
                        // Passes isSending as it is, and 0 as the bar's changed flags.
                        CommentDetailScreenKt.CommentReplyInputBar(strAuthorName2, z4, str3, commentAuthor, str4, z3, this.inputHandler, this.barAction, function06, composer2, 0);
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
