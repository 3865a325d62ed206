// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.ks.base.utils;

import android.util.Log;

/** The adapter's log. */
public final class MediationApiLog {
    private MediationApiLog() {}

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
