package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: SyncFuture. Called members only; it does nothing.
 */
public class ResultSync {
    public Object error;
    public Object errorFactory;
    public Object lock;
    public Object result;
    public Object await(long a0, java.util.concurrent.TimeUnit a1) { return null; }
}
