/*
 * Forwards the record carried by each reward event to the adapter's fetchRecord; the adapter is
 * fixed at construction.
 */
package app.core;

public final class FeedbackListener implements RewardListener {
    public final ListenerAdapter listener;

    public FeedbackListener(ListenerAdapter listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handle(RewardPayload event) {
        ListenerAdapter listener = this.listener;
        listener.fetchRecord(event.record);
    }
}
