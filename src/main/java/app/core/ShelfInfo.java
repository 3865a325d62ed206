/*
 * Lite message with six long fields, each defaulting to -1, and a bit field that records which
 * fields have been set. Static setters write a field and set its bit. dynamicMethod answers the
 * runtime's requests by operation number, returning new instances, a builder, a schema, the
 * default instance or a shared parser.
 */
package app.core;

public final class ShelfInfo extends LiteMessage {
    private static volatile MessageParser parser;
    private static final ShelfInfo DEFAULT_INSTANCE;
    /**
     * The setters shown use bits 4, 8, 16 and 32 for count, size, duration and offset.
     */
    private int bitField;
    private long firstSeen_ = -1L;
    private long lastSeen_ = -1L;
    private long count_ = -1L;
    private long sizeBytes_ = -1L;
    private long durationMs_ = -1L;
    private long offsetBytes_ = -1L;

    static {
        ShelfInfo defaultInstance = new ShelfInfo();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefaultInstance(ShelfInfo.class, defaultInstance);
    }

    public static void setCount(ShelfInfo shelfInfo, long j) {
        shelfInfo.bitField |= 4;
        shelfInfo.count_ = j;
    }

    public static ShelfInfoBuilder getParser() {
        // dynamicMethod(5) goes through MethodSwitchMap.INDEX[4], so which case answers depends on
        // that table.
        return (ShelfInfoBuilder) DEFAULT_INSTANCE.dynamicMethod(5);
    }

    public static void setSizeBytes(ShelfInfo shelfInfo, long j) {
        shelfInfo.bitField |= 8;
        shelfInfo.sizeBytes_ = j;
    }

    public static void setDurationMs(ShelfInfo shelfInfo, long j) {
        shelfInfo.bitField |= 16;
        shelfInfo.durationMs_ = j;
    }

    public static void setOffsetBytes(ShelfInfo shelfInfo, long j) {
        shelfInfo.bitField |= 32;
        shelfInfo.offsetBytes_ = j;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Operation numbers are 1-based and remapped through MethodSwitchMap.INDEX, so case labels
        // are not the raw argument; passing 0 throws ArrayIndexOutOfBoundsException.
        switch (MethodSwitchMap.INDEX[i - 1]) {
            case 1:
                return new ShelfInfo();
            case 2:
                return new ShelfInfoBuilder(DEFAULT_INSTANCE);
            case 3:
                Object[] objArr = {"", "", "", "", "", "", ""};
                ShelfInfo shelfInfo = DEFAULT_INSTANCE;
                return new RawMessageSchema(shelfInfo, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                MessageParser localParser = parser;
                if (localParser == null) {
                    // The volatile read lets the unlocked path see a fully built parser, and the
                    // second check inside the lock stops two threads from each creating one.
                    synchronized (ShelfInfo.class) {
                        localParser = parser;
                        if (localParser == null) {
                            localParser = new DefaultMessageParser();
                            parser = localParser;
                        }
                    }
                }
                return localParser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
