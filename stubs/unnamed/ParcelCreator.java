package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: FlagListParcel, StringListParcel. Called members only; it does nothing.
 */
public class ParcelCreator implements android.os.Parcelable.Creator {
    public ParcelCreator(int a0) {}
    public Object createFromParcel(android.os.Parcel parcel) { return null; }
    public Object[] newArray(int size) { return new Object[size]; }
}
