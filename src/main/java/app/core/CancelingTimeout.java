/*
 * Cancels the wrapped OkHttp call when its okio timeout expires, so a stalled request is aborted.
 */
package app.core;

import okhttp3.Call;
import okio.AsyncTimeout;

public final class CancelingTimeout extends AsyncTimeout {
    public final Call call;

    public CancelingTimeout(Call callHandle) {
        this.call = callHandle;
    }

    @Override // okio.AsyncTimeout
    public final void timedOut() {
        this.call.cancel();
    }
}
