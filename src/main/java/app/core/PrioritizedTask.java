/*
 * Orders tasks by priority rank and then by sequence, and when run, executes itself through
 * TaskRunner2 while reporting to an optional TaskHandler. Handler messages go out in a fixed
 * order: 2 before execution, 1 carrying the exception and its message on failure, and 3
 * afterwards, even after a failure.
 */
package app.core;

import android.content.Context;

public final class PrioritizedTask implements Comparable, Runnable {

    public Context context;
    public TaskInfo info;
    public int sequence;
    public TaskHandler handler;
    public int flags;

    @Override
    public final int compareTo(Object obj) {
        PrioritizedTask other = (PrioritizedTask) obj;
        TaskInfo otherInfo = other.info;
        int ownPriority = this.info.priority;
        int otherPriority = otherInfo.priority;
        // A higher rank sorts first: if this task has rank 3 and the other rank 1, the result is 1
        // - 3 = -2. Equal priorities fall back to sequence, so earlier-queued tasks run first.
        if (ownPriority != otherPriority) {
            return ArrangementHelper.rank(otherPriority) - ArrangementHelper.rank(ownPriority);
        }
        return this.sequence - other.sequence;
    }

    @Override
    public final void run() {
        TaskHandler handler = this.handler;
        if (handler != null && !handler.cancelled) {
            handler.sendMessage(handler.obtainMessage(2));
        }
        try {
            new TaskRunner2().execute(this);
        } catch (Exception e) {
            e.getMessage();
            if (handler != null) {
                String message = e.getMessage();
                // A cancelled handler receives the error through handleError directly rather than
                // as a message.
                if (handler.cancelled) {
                    handler.handleError(e);
                } else {
                    handler.sendMessage(handler.obtainMessage(1, new Object[]{e, message}));
                }
            }
        }
        if (handler != null && !handler.cancelled) {
            handler.sendMessage(handler.obtainMessage(3));
        }
    }
}
