package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Wraps any object (a context, a view, a map) so it can be handed across the ad service's binder;
 * {@link #unwrap} gives the object back on this side.
 */
public final class AdSdkContext extends RemoteStub implements WrappedObject {
    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
    private final Object wrapped;

    public AdSdkContext(Object wrapped) {
        super(DESCRIPTOR, 1);
        this.wrapped = wrapped;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply) {
        return false;
    }

    /** The wrapper a binder carries, or null for a null binder or one that is no wrapper. */
    public static WrappedObject wrap(IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof WrappedObject ? (WrappedObject) local : null;
    }

    /** The wrapped object, null for no wrapper; a wrapper from another process cannot be opened here. */
    public static Object unwrap(WrappedObject wrappedObject) {
        if (wrappedObject == null) return null;
        IBinder binder = wrappedObject.asBinder();
        if (binder instanceof AdSdkContext) return ((AdSdkContext) binder).wrapped;
        throw new IllegalArgumentException("The wrapped object is not from this process.");
    }
}
