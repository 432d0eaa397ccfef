package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: SyncFuture. Called members only; it does nothing.
 */
public abstract class FutureAdapter implements java.util.concurrent.Future {
    public boolean cancel(boolean a0) { return false; }
    public Object get() { return null; }
    public Object get(long a0, java.util.concurrent.TimeUnit a1) { return null; }
    public boolean isCancelled() { return false; }
    public boolean isDone() { return false; }
}
