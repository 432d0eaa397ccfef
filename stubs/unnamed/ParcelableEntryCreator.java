package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: ParcelableEntry. Called members only; it does nothing.
 */
public class ParcelableEntryCreator implements android.os.Parcelable.Creator {
    public ParcelableEntryCreator(int a0) {}
    public Object createFromParcel(android.os.Parcel parcel) { return null; }
    public Object[] newArray(int size) { return new Object[size]; }
}
