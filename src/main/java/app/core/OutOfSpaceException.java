/*
 * Defines an IOException raised when writing into a fixed-size byte array runs out of room. Its
 * constructors take a detail message, a wrapped runtime cause, or both, and all of them share one
 * fixed prefix.
 */
package app.core;

import java.io.IOException;

public final class OutOfSpaceException extends IOException {
    public OutOfSpaceException(String message) {
        // The message must be non-null because length() is called on it. A message "x" yields the
        // prefix followed by ": x", and an empty message leaves the prefix ending in ": ".
        super(
                message.length() != 0
                        ? "CodedOutputStream was writing to a flat byte array and ran out of space.: "
                                .concat(message)
                        : new String(
                                "CodedOutputStream was writing to a flat byte array and ran out of"
                                        + " space.: "));
    }

    public OutOfSpaceException(RuntimeException e) {
        // This form has no colon suffix, and the runtime exception is kept as the cause.
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", e);
    }

    public OutOfSpaceException(String message, IndexOutOfBoundsException indexOutOfBoundsException) {
        // Builds the text the same way as the String constructor, and also records the index
        // exception as the cause.
        super(
                message.length() != 0
                        ? "CodedOutputStream was writing to a flat byte array and ran out of space.: "
                                .concat(message)
                        : new String(
                                "CodedOutputStream was writing to a flat byte array and ran out of"
                                        + " space.: "),
                indexOutOfBoundsException);
    }
}
