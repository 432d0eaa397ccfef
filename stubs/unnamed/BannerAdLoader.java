package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class BannerAdLoader {
    public boolean autoRefreshEnabled;
    public EventReporter eventReporter;
    public Object lastError;
    public RefreshScheduler refreshScheduler;
    public RefreshState refreshState;
    public void onRefreshFailed() {}
    public void onRefreshSucceeded() {}
}
