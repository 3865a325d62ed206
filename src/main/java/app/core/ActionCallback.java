/*
 * Adapts a one-argument callback into a no-argument one, choosing by kind which value of a
 * community thread reply is handed to the callback each time it is invoked.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final CommunityThreadReply holder;

    public ActionCallback(Function1 callback, CommunityThreadReply holder, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.holder = holder;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 passes the reply author's user id and kind 1 passes the reply itself. Any kind
        // other than 0, 1 or 2 also passes the reply. The callback's own result is dropped and
        // Unit is returned instead.
        switch (this.kind) {
            case 0:
                String authorUserId = this.holder.getAuthorUserId();
                this.callback.invoke(authorUserId);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.holder);
                return Unit.INSTANCE;
            // Kind 2 passes the id of the comment the reply belongs to.
            case 2:
                String parentText = this.holder.getRootCommentId();
                this.callback.invoke(parentText);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.holder);
                return Unit.INSTANCE;
        }
    }
}
