package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class ResultTask {
    public java.util.List listeners;
    public void flushIfComplete() {}
}
