package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class WorkLogger {
    public Object debug(String a0, String a1) { return null; }
    public void error(String a0, String a1, Throwable a2) {}
    public static WorkLogger get() { return null; }
    public Object warning(String a0, String a1) { return null; }
}
