package app.core;

public final class TimeConstants {
    /** The platform level the time conversions run on. */
    public static final int TIME_FLAG = android.os.Build.VERSION.SDK_INT;

    private TimeConstants() {}
}
