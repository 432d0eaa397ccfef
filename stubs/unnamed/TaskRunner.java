package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: CallableFutureTask, DispatchRunnable, SharedState. Called members only; it does nothing.
 */
public class TaskRunner implements Runnable {
    public TaskRunner(int a0, ResultTask a1, TaskCallable a2) {}
    public TaskRunner() {}
    public Object call() throws Exception { return null; }
    public String describeTask() { return null; }
    public Object handle(TaskKey a0, TaskState a1) { return null; }
    public boolean isTaskDone() { return false; }
    public void setException(Throwable a0) {}
    public void setResult(Object a0) {}
    public void run() {}
}
