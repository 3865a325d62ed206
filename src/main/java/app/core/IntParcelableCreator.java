package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what the parcelables' writeToParcel wrote: an object header (20293 and the size),
 * then fields, each headed by its id and size. kind names the parcelable; 3 is IntParcelable,
 * whose int is field 2. Unknown fields are skipped.
 */
public final class IntParcelableCreator implements Parcelable.Creator<IntParcelable> {
    public final int kind;

    public IntParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public IntParcelable createFromParcel(Parcel source) {
        int header = source.readInt();
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = sizeOf(source, header) + source.dataPosition();
        int value = 0;
        while (source.dataPosition() < end) {
            int field = source.readInt();
            int size = sizeOf(source, field);
            if ((field & 0xFFFF) == 2) {
                value = source.readInt();
            } else {
                source.setDataPosition(source.dataPosition() + size);
            }
        }
        if (source.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        return new IntParcelable(value);
    }

    @Override
    public IntParcelable[] newArray(int size) {
        return new IntParcelable[size];
    }

    /** A header's size: its high half, or the next int when the high half is all ones. */
    private static int sizeOf(Parcel source, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? source.readInt() : header >>> 16;
    }
}
