/*
 * Serializes a boolean and a list into a Parcel as one framed object, with CREATOR supplied for
 * reading it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class FlagListParcel extends a1 {
    public static final Parcelable.Creator<FlagListParcel> CREATOR = new ParcelCreator(29);
    public final boolean flag;
    public final List items;

    public FlagListParcel(boolean flag, List items) {
        this.flag = flag;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelUtil.beginObjectHeader(out, 20293);
        // Field 2's header precedes the boolean, which is written as the int 1 or 0. The list
        // follows as field 3.
        ParcelUtil.writeFieldHeader(out, 2, 4);
        out.writeInt(this.flag ? 1 : 0);
        ParcelUtil.writeList(out, 3, this.items);
        ParcelUtil.finishObjectHeader(out, start);
    }
}
