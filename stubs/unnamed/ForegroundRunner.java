package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class ForegroundRunner {
    public static String TAG;
    public android.content.Context context;
    public ForegroundNotifier notifier;
    public androidx.work.ListenableWorker request;
    public ValueFuture resultFuture;
    public androidx.work.impl.model.WorkSpec spec;
}
