package app.core;

/** Null checks of provided values. */
public final class NullChecks {
    private NullChecks() {}

    /** The value itself; a null value throws NullPointerException with [message]. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
