package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class TimeoutFuture implements com.google.common.util.concurrent.ListenableFuture {
    public Object delegate;
    public Object scheduled;
    public void addListener(Runnable listener, java.util.concurrent.Executor executor) {}
    public boolean cancel(boolean interrupt) { return false; }
    public boolean isCancelled() { return false; }
    public boolean isDone() { return false; }
    public Object get() { return null; }
    public Object get(long timeout, java.util.concurrent.TimeUnit unit) { return null; }
}
