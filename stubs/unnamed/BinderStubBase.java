package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: BaseSettings, FlagsErrorReporter. Called members only; it does nothing.
 */
public class BinderStubBase {
    public BinderStubBase(String a0) {}
    public BinderStubBase(Object a0) {}
    public boolean onTransact(int a0, android.os.Parcel a1, android.os.Parcel a2) { return false; }
}
