package app.core;

import java.lang.reflect.Field;

/** Reads and writes object fields by their raw offsets, as message schemas address them. */
public final class UnsafeAccess {
    private static final sun.misc.Unsafe UNSAFE = load();

    /** The raw memory accessor itself, for reads such as a direct buffer's address field. */
    public static final sun.misc.Unsafe memory = UNSAFE;

    /** Offset of the first element of a byte[]: array indices are added to it. */
    private static final long BYTE_ARRAY_BASE_OFFSET = UNSAFE.arrayBaseOffset(byte[].class);

    /** Offset of java.nio.Buffer's native address field, or -1 where there is none. */
    public static final long bufferAddressOffset = fieldOffset(java.nio.Buffer.class, "address");

    /** Whether byte[] elements can be read and written through raw offsets. */
    public static final boolean hasUnsafeArrayAccess = UNSAFE.arrayIndexScale(byte[].class) == 1;

    /** Whether direct buffers expose their native address and raw memory can be written. */
    public static final boolean hasUnsafeBufferAccess = bufferAddressOffset != -1L;

    private UnsafeAccess() {}

    private static sun.misc.Unsafe load() {
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (sun.misc.Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long fieldOffset(Class<?> type, String name) {
        try {
            return UNSAFE.objectFieldOffset(type.getDeclaredField(name));
        } catch (Throwable e) {
            return -1L;
        }
    }

    /** The byte at array index [index] of [target]. */
    public static byte getByte(byte[] target, long index) {
        return UNSAFE.getByte(target, BYTE_ARRAY_BASE_OFFSET + index);
    }

    /** Writes [value] at array index [index] of [target]. */
    public static void putByte(byte[] target, long index, byte value) {
        UNSAFE.putByte(target, BYTE_ARRAY_BASE_OFFSET + index, value);
    }

    /** Writes [value] at the native memory [address]. */
    public static void putByte(long address, byte value) {
        UNSAFE.putByte(address, value);
    }

    public static Object getObject(Object target, long offset) {
        return UNSAFE.getObject(target, offset);
    }

    public static void putObject(long offset, Object target, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}
