package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable, SharedState. Called members only; it does nothing.
 */
public class FlagStore {
    public Object get(Object a0) { return null; }
    public Object read(Object a0) { return null; }
}
