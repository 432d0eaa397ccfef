package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class CacheInputStream {
    public CacheInputStream(CacheSession a0, Object a1) {}
    public int read() { return 0; }
    public Object unread(int a0) { return null; }
}
