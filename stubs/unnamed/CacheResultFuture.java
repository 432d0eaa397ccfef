package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class CacheResultFuture {
    public void set(CacheResponse a0) {}
    public void setException(RuntimeException a0) {}
    public void setException(android.os.RemoteException a0) {}
    public void setException(java.io.IOException a0) {}
}
