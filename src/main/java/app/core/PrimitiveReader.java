package app.core;

import java.util.Arrays;

/** Reads protocol buffer wire values (varints, little-endian fixed ints, length-delimited bytes) from a byte array. */
public final class PrimitiveReader {
    private final byte[] buffer;
    private final int limit;
    private int pos;

    public PrimitiveReader(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    public boolean isAtEnd() {
        return pos == limit;
    }

    public long readVarint64() throws ProtocolException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw ProtocolException.malformedVarint();
    }

    public long readFixed64() throws ProtocolException {
        long result = 0;
        for (int i = 0; i < 8; i++) result |= (readByte() & 0xFFL) << (8 * i);
        return result;
    }

    public int readFixed32() throws ProtocolException {
        int result = 0;
        for (int i = 0; i < 4; i++) result |= (readByte() & 0xFF) << (8 * i);
        return result;
    }

    /** A length-delimited field's bytes: a varint length, then that many bytes. */
    public byte[] readBytes() throws ProtocolException {
        int length = (int) readVarint64();
        if (length < 0 || length > limit - pos) throw ProtocolException.truncatedMessage();
        byte[] bytes = Arrays.copyOfRange(buffer, pos, pos + length);
        pos += length;
        return bytes;
    }

    private byte readByte() throws ProtocolException {
        if (pos == limit) throw ProtocolException.truncatedMessage();
        return buffer[pos++];
    }
}
