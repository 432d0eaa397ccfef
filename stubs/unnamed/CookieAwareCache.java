package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class CookieAwareCache {
    public java.util.HashMap cache;
    public android.content.Context context;
    public java.util.HashMap pending;
    public Object deliver(CachedEntry a0, android.util.Pair a1, boolean a2) { return null; }
}
