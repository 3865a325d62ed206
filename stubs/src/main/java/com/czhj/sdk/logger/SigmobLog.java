// Stand-in for the Sigmob ad SDK's logger (com.czhj.sdk.logger.SigmobLog): writes to android.util.Log under the SDK's tag.
package com.czhj.sdk.logger;

import android.util.Log;

public final class SigmobLog {
    private static final String TAG = "sigmob";

    private SigmobLog() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
