package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class CacheResponse {
    public CacheResponse(CacheInputStream a0, boolean a1, boolean a2, long a3, Object a4) {}
}
