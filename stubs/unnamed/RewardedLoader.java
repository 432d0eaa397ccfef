package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class RewardedLoader {
    public RewardedLoader(android.content.Context a0, String a1) {}
    public Object load(Object a0, AdLoadCallback a1) { return null; }
}
