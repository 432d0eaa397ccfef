/*
 * Parcelable that pairs a type and a source string with a Bundle of extras. The parcel constructor
 * reads type, source and then the bundle, the same order writeToParcel writes them.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class TaggedBundle implements Parcelable {
    public static final Parcelable.Creator<TaggedBundle> CREATOR = new SimpleParcelCreator(2);
    public final Bundle extras;
    public final String source;
    public final String type;

    public TaggedBundle(Parcel parcel) {
        this.type = parcel.readString();
        this.source = parcel.readString();
        Bundle bundle = parcel.readBundle(TaggedBundle.class.getClassLoader());
        // A missing bundle becomes an empty one, so extras is not null after reading.
        this.extras = bundle == null ? new Bundle() : bundle;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeString(this.source);
        parcel.writeBundle(new Bundle(this.extras));
    }

    public TaggedBundle(Bundle bundle, String type) {
        this.type = type;
        // Instances built here carry the source manual and hold a copy of the given bundle.
        this.source = "manual";
        this.extras = new Bundle(bundle);
    }
}
