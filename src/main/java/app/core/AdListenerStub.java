/*
 * Turns incoming binder transactions into ad events for the listener held in callback, which must
 * be set before any transaction arrives.
 */
package app.core;

import android.os.Parcel;

public final class AdListenerStub extends RemoteStub implements AdEventCallback {
    public AdCallbackHolder callback;

    public AdListenerStub(String str, int i) {
        super(str, i);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code != 2) {
            if (code != 3) {
                // Unknown codes return false without writing a reply; codes 2 and 3 write a
                // no-exception reply.
                return false;
            }
            onAdError(data.readString());
        } else {
            ((AdStateListener) this.callback.listener).onAdLoaded();
        }
        reply.writeNoException();
        return true;
    }

    @Override
    public final void onAdError(String str) {
        ((AdStateListener) this.callback.listener).onAdFailed(0);
    }
}
