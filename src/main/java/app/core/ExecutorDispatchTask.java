/*
 * Routes a dispatch request to the shared DirectExecutor according to a kind code fixed at
 * construction. Kinds 0 and 1 wrap the CallbackHolder target in a CallbackDispatchTask with
 * variant codes 1 and 0 respectively; any other kind reads a TopBarHolder from the ActionsProvider
 * target and queues an ActionDispatchTask carrying the same flag and long value.
 */
package app.core;

public final class ExecutorDispatchTask {
    public final int kind;
    public final Object target;

    public ExecutorDispatchTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public final void dispatch(long j, boolean z) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                CallbackHolder callbackHolder = (CallbackHolder) obj;
                DirectExecutor.executor.execute(new CallbackDispatchTask(callbackHolder, z, j, 1));
                return;
            case 1:
                CallbackHolder callbackHolder2 = (CallbackHolder) obj;
                DirectExecutor.executor.execute(new CallbackDispatchTask(callbackHolder2, z, j, 0));
                return;
            default:
                ActionsProvider actionsProvider = (ActionsProvider) obj;
                TopBarHolder topBarHolder = (TopBarHolder) actionsProvider.actionsRef.get();
                // A null holder from actionsRef means nothing is queued.
                if (topBarHolder != null) {
                    DirectExecutor.executor.execute(new ActionDispatchTask(topBarHolder, z, j, 0));
                    return;
                }
                return;
        }
    }
}
