package app.core;

/** Walks a message's fields: tag holds the current field's tag (field number << 3 | wire type). */
public final class TagReader {
    public final PrimitiveReader reader;
    public int tag;

    public TagReader(PrimitiveReader reader) {
        this.reader = reader;
    }

    /**
     * Reads the next field's tag into tag and returns its field number, or Integer.MAX_VALUE at
     * the end of the input or at a group's end tag.
     */
    public int getBytesUntilLimit() throws ProtocolException {
        if (reader.isAtEnd()) {
            tag = 0;
            return Integer.MAX_VALUE;
        }
        tag = (int) reader.readVarint64();
        if (tag >>> 3 == 0) throw new ProtocolException("Protocol message contained an invalid tag (zero).");
        return (tag & 7) == 4 ? Integer.MAX_VALUE : tag >>> 3;
    }

    public void expectWireType(int wireType) throws ProtocolException {
        if ((tag & 7) != wireType) throw ProtocolException.invalidWireType();
    }

    public byte[] readBytes() throws ProtocolException {
        expectWireType(2);
        return reader.readBytes();
    }
}
