package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: DispatchTask, SharedState. Called members only; it does nothing.
 */
public class InsertAdapter {
    public void insert(SystemIdRecord a0) {}
    public Object insert(WorkProgressEntry a0) { return null; }
}
