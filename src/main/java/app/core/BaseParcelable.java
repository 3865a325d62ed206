package app.core;

import android.os.Parcelable;

/** A parcelable written in the field-header layout; it carries no file descriptors. */
public abstract class BaseParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
