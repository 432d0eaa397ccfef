/*
 * Serializes a list and a label into a Parcel as one framed object, with CREATOR supplied for
 * reading it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class StringListParcel extends a1 {
    public static final Parcelable.Creator<StringListParcel> CREATOR = new ParcelCreator(6);
    public final List items;
    public final String label;

    public StringListParcel(ArrayList arrayList, String str) {
        this.items = arrayList;
        this.label = str;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The position returned here is passed to finishObjectHeader, which closes the frame
        // around fields 1 and 2. Both field writes must stay between these two calls.
        int start = ParcelUtil.beginObjectHeader(out, 20293);
        ParcelUtil.writeList(out, 1, this.items);
        ParcelUtil.writeString(out, 2, this.label);
        ParcelUtil.finishObjectHeader(out, start);
    }
}
