package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class NotifyTask implements Runnable {
    public NotifyTask(ForegroundNotifier a0, ValueFuture a1, java.util.UUID a2, androidx.work.ForegroundInfo a3, android.content.Context a4, int a5) {}
    public void run() {}
}
