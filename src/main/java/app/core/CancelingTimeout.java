package app.core;

import okio.AsyncTimeout;

public final class CancelingTimeout extends AsyncTimeout {
    public final CallHandle call;

    public CancelingTimeout(CallHandle callHandle) {
        this.call = callHandle;
    }

    @Override // okio.AsyncTimeout
    public final void timedOut() {
        this.call.cancel();
    }
}
