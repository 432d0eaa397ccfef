package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: CallableFutureTask, MediaFileUtils. Called members only; it does nothing.
 */
public class TaskFuture implements Runnable {
    public Object mapper;
    public Object task;
    public TaskFuture(java.util.concurrent.Callable a0) {}
    public TaskFuture() {}
    public void cancel(boolean a0) {}
    public void complete(Object a0) {}
    public void fail(Throwable a0) {}
    public boolean isDone() { return false; }
    public void run() {}
}
