package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

/** Reading and writing the ad service's binder parcels. */
public final class ParcelUtils {
    public static final ClassLoader classLoader = ParcelUtils.class.getClassLoader();

    private ParcelUtils() {}

    /** Booleans go over the wire as an int, non-zero for true. */
    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    /** A binder interface goes over the wire as its binder; null as a null binder. */
    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** A bundle goes over the wire behind a presence flag: 0 for null, 1 and the bundle otherwise. */
    public static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
        }
    }
}
