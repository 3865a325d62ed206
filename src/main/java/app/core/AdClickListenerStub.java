/*
 * Binder stub that turns incoming transactions into ad-click callbacks. Transaction code 1 calls
 * the wrapped listener's onAdClicked and writes an empty no-exception reply; any other code
 * returns false and is left unhandled.
 */
package app.core;

import android.os.Parcel;

public final class AdClickListenerStub extends RemoteStub implements AdClickListener {
    public final AdListener2 listener;

    public AdClickListenerStub(AdListener2 listener) {
        super("com.google.android.gms.ads.internal.client.IAdClickListener", 1);
        this.listener = listener;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        switch (code) {
            case 1:
                this.onAdClicked();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onAdClicked() {
        this.listener.onAdClicked();
    }
}
