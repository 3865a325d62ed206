package app.core;

import android.util.Log;

/** The ad service's log, under its tag. */
public final class DataStoreReader {
    private static final String TAG = "Ads";

    private DataStoreReader() {}

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
