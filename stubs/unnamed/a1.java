package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: FlagListParcel, ParcelableEntry, StringListParcel. Called members only; it does nothing.
 */
public abstract class a1 implements android.os.Parcelable {
    public void writeToParcel(android.os.Parcel a0, int a1) {}
    public int describeContents() { return 0; }
}
