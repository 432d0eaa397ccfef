package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: SafeParcelableInfo. Called members only; it does nothing.
 */
public class CreatorFactory implements android.os.Parcelable.Creator {
    public CreatorFactory(int a0) {}
    public Object createFromParcel(android.os.Parcel parcel) { return null; }
    public Object[] newArray(int size) { return new Object[size]; }
}
