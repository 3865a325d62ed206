package app.core;

/** Shared static helpers the decompiled classes call through this name. */
public abstract class AdItemBase {
    /** A screen's refresh subscription (the bus's events and account switches), under the names the view models call. */
    public static RefreshTrigger create(RefreshBus bus, SessionStore session) {
        return CommunityFeedStateKt.refreshTriggerOf(bus, session);
    }

    public static RefreshTrigger createUserSession(RefreshBus bus, SessionStore session) {
        return create(bus, session);
    }

    public static RefreshTrigger refreshSignals(RefreshBus bus, SessionStore session) {
        return create(bus, session);
    }

    /** Throws IllegalArgumentException when the condition does not hold. */
    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /** The arrays' bytes one after another in a new array. */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) length += array.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /** The lite message operations, in ordinal order; the switch tables over them are sized by it. */
    public static MethodToInvoke[] valuesArray() {
        return MethodToInvoke.values();
    }

    /** {@link #valuesArray()} under the name ModeOrdinalMap sizes its table by. */
    public static MethodToInvoke[] modeValues() {
        return valuesArray();
    }
}
