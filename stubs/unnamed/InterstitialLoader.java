package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class InterstitialLoader {
    public InterstitialLoader(android.content.Context a0, String a1) {}
    public Object load(Object a0, InterstitialLoadCallback a1) { return null; }
}
