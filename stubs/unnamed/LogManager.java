package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: DelayedTask, DispatchRunnable, HttpWorker, SystemJobInfoConverter. Called members only; it does nothing.
 */
public class LogManager {
    public int level;
    public Object debug(String a0, String a1) { return null; }
    public Object error(Object a0, String a1, Exception a2) { return null; }
    public static LogManager get() { return null; }
    public static LogManager getInstance() { return null; }
    public Object info(String a0, String a1) { return null; }
    public static String tagWithPrefix(String a0) { return null; }
    public Object warn(String a0, String a1) { return null; }
}
