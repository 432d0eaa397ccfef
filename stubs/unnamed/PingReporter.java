package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PingReporter {
    public java.util.Map params;
    public Object dispatch(java.util.concurrent.ConcurrentHashMap a0) { return null; }
}
