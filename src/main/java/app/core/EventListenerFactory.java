/*
 * Stateless singleton factory whose create builds a new EventListenerImpl on each call; equals and
 * hashCode depend only on the class, so all instances compare equal.
 */
package app.core;

public final class EventListenerFactory {

    public static final EventListenerFactory INSTANCE = new EventListenerFactory();

    @Override
    public final boolean equals(Object other) {
        return other instanceof EventListenerFactory;
    }

    @Override
    public final int hashCode() {
        return EventListenerFactory.class.hashCode();
    }

    public final EventListener create(EventSink sink, CoverBase coverBase) {
        return new EventListenerImpl(sink, coverBase);
    }
}
