package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask, HttpWorker. Called members only; it does nothing.
 */
public class ErrorReporter {
    public static ErrorReporter get(android.content.Context a0) { return null; }
    public static Object report(Object a0, Throwable a1) { return null; }
}
