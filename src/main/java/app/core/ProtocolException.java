package app.core;

import java.io.IOException;

/** A protocol message that does not parse: bad wire type, truncated input, unmatched group end. */
public final class ProtocolException extends IOException {
    public ProtocolException(String message) {
        super(message);
    }

    public static ProtocolException invalidWireType() {
        return new ProtocolException("Protocol message tag had invalid wire type.");
    }

    public static ProtocolException truncatedMessage() {
        return new ProtocolException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    public static ProtocolException invalidUtf8() {
        return new ProtocolException("Protocol message had invalid UTF-8.");
    }

    public static ProtocolException malformedVarint() {
        return new ProtocolException("CodedInputStream encountered a malformed varint.");
    }
}
