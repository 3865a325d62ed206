package app.core;

import java.lang.reflect.Field;

/** Reads and writes object fields by their raw offsets, as message schemas address them. */
public final class UnsafeAccess {
    private static final sun.misc.Unsafe UNSAFE = load();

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

    public static Object getObject(Object target, long offset) {
        return UNSAFE.getObject(target, offset);
    }

    public static void putObject(long offset, Object target, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}
