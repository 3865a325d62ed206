package app.core;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;

/** Sizing helpers the ad service's log lines use, and the shapes the decompiled composables clip to. */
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

    /** Clips modifier to a rectangle whose corners are rounded by percent of its shorter side. */
    public static Modifier arrange(Modifier modifier, int percent) {
        return ClipKt.clip(modifier, RoundedCornerShapeKt.RoundedCornerShape(percent));
    }

    /** {@link #arrange} under the name the topic header clips its cover with. */
    public static Modifier topicShape(Modifier modifier, int percent) {
        return arrange(modifier, percent);
    }
}
