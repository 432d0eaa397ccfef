package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class ValueFuture {
    public Object value;
    public Object get() { return null; }
    public Object setException(Throwable a0) { return null; }
    public Object setFuture(ValueFuture a0) { return null; }
    public Object setValue(androidx.work.ForegroundInfo a0) { return null; }
}
