package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: VersionInfo2. Called members only; it does nothing.
 */
public class MultiParcelCreator implements android.os.Parcelable.Creator {
    public MultiParcelCreator(int a0) {}
    public Object createFromParcel(android.os.Parcel parcel) { return null; }
    public Object[] newArray(int size) { return new Object[size]; }
}
