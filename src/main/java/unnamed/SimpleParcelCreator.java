package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of the app's parcelables, chosen by kind; kind 2 reads a TaggedBundle.
 */
public final class SimpleParcelCreator implements Parcelable.Creator {
    public final int kind;

    /**
     * @param kind which parcelable this creator reads (2: TaggedBundle)
     */
    public SimpleParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new TaggedBundle(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new TaggedBundle[size];
    }
}
