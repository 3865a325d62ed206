/*
 * Parcelable holding one immutable int, written as a header-framed record: open a header, declare
 * field 2 with size 4, write the value, then close the header using the start position saved when
 * it was opened.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntParcelable extends BaseParcelable {

  public static final Parcelable.Creator<IntParcelable> CREATOR = new IntParcelableCreator(3);
  public final int value;

  public IntParcelable(int value) {
    this.value = value;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int start = CategoryPlaceholderFactory.beginHeader(dest, 20293);
    CategoryPlaceholderFactory.writeHeader(dest, 2, 4);
    dest.writeInt(this.value);
    CategoryPlaceholderFactory.finishHeader(dest, start);
  }
}
