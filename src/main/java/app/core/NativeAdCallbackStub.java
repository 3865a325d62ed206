/*
 * Receives binder transactions for a native ad callback and turns them into events on the shared
 * listener. Code 1 carries a mapper binder, which is stored on the ComponentFactory before
 * onAdLoaded is sent. Code 2 carries a failure message and ends in notifyError(0). Any other code
 * returns false, marking it unhandled.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class NativeAdCallbackStub extends RemoteStub implements NativeCallback {
    public final ComponentFactory componentFactory;
    public final ListenerHolder listenerHolder;

    public NativeAdCallbackStub(ComponentFactory componentFactory, ListenerHolder listenerHolder) {
        // The interface descriptor and the value 1 are handed to RemoteStub.
        super("com.google.android.gms.ads.internal.mediation.client.rtb.INativeCallback", 1);
        this.componentFactory = componentFactory;
        this.listenerHolder = listenerHolder;
    }

    @Override // app.core.NativeCallback
    public final void onFailure(String string) {
        ((AdCallbackDispatcher) this.listenerHolder.listener).notifyError(0);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        UnifiedNativeAdMapper unifiedNativeAdMapper;
        switch (code) {
            case 1:
                IBinder strongBinder = data.readStrongBinder();
                // A null binder is accepted: it stores a null mapper and still triggers
                // onAdLoaded.
                if (strongBinder == null) {
                    unifiedNativeAdMapper = null;
                } else {
                    // queryLocalInterface returns an object already living in this process, which
                    // is used directly. Otherwise the binder is wrapped in a proxy.
                    IInterface iInterfaceQueryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper");
                    if (iInterfaceQueryLocalInterface instanceof UnifiedNativeAdMapper) {
                        unifiedNativeAdMapper = (UnifiedNativeAdMapper) iInterfaceQueryLocalInterface;
                    } else {
                        unifiedNativeAdMapper = new UnifiedNativeAdMapperProxy(strongBinder);
                    }
                }
                // Assigned before the listener is notified, so the mapper is already set when
                // onAdLoaded runs.
                this.componentFactory.mapper = unifiedNativeAdMapper;
                ((AdCallbackDispatcher) this.listenerHolder.listener).onAdLoaded();
                break;
            case 2:
                String string = data.readString();
                onFailure(string);
                // Both handled codes write an empty no-exception reply and return true.
                reply.writeNoException();
                return true;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
