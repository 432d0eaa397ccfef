package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals: its logger).
 * Used only by library code of: SharedState, ModernSyncScheduler. Called members only; it does nothing.
 */
public class l12 {
    public static int b;

    public static void b(String a0, Throwable a1) {}

    public static void d(String message) {}

    public static void g(String message, Throwable error) {}

    public static void l(String message, Throwable error) {}
}
