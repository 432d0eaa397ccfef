package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: BinderStub, CacheServiceProxy, InterfaceBinderStub. Called members only; it does nothing.
 */
public class BinderProxyBase {
    public BinderProxyBase(android.os.IBinder a0, String a1, int a2) {}
    public android.os.IBinder asBinder() { return null; }
}
