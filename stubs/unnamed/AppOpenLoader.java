package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class AppOpenLoader {
    public AppOpenLoader(android.content.Context a0, String a1, Object a2, AdLoadCallback a3) {}
    public Object load() { return null; }
}
