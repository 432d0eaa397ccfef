/*
 * Holds a name, code, description and enabled flag, and writes them to an Android Parcel as
 * numbered fields 1 to 4 between an object header and its finish call.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableEntry extends a1 {
    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new ParcelableEntryCreator(23);
  public final String name;
  public final boolean enabled;
  public final int code;
  public final String description;

  public ParcelableEntry(String name, int code, String description, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
    this.code = code;
    this.description = description;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The returned position must be passed to finishObjectHeader, and every field write goes
    // between the two calls.
    int start = ParcelUtil.beginObjectHeader(dest, 20293);
    ParcelUtil.writeString(dest, 1, name);
    // The boolean goes out as an int, 1 for true and 0 for false, after a header giving field 2 a
    // size of 4.
    ParcelUtil.writeFieldHeader(dest, 2, 4);
    dest.writeInt(enabled ? 1 : 0);
    ParcelUtil.writeFieldHeader(dest, 3, 4);
    dest.writeInt(code);
    ParcelUtil.writeString(dest, 4, description);
    ParcelUtil.finishObjectHeader(dest, start);
  }
}
