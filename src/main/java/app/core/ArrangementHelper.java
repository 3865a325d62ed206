package app.core;

/** Sizing helpers the ad service's log lines use. */
public final class ArrangementHelper {
    private ArrangementHelper() {}

    /** Room for text (or "null") plus extra characters: the capacity of a builder that appends it. */
    public static int computeWidth(String text, int extra) {
        return String.valueOf(text).length() + extra;
    }

    /** Appends each part in order (a null one as "null") and returns the builder. */
    public static StringBuilder appendAll(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
