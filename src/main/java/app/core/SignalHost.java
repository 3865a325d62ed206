package app.core;

/** A source of one ad signal; SignalRuntimeLogger times it by its class name. */
public interface SignalHost {
}
