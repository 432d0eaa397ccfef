package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class WorkFuture {
    public Object value;
    public Object get() throws InterruptedException, java.util.concurrent.ExecutionException { return null; }
    public Object setException(Throwable a0) { return null; }
    public Object setFuture(com.google.common.util.concurrent.ListenableFuture a0) { return null; }
}
