package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable, SharedState. Called members only; it does nothing.
 */
public class FlagKeys {
    public static Object ALTERNATE_URL;
    public static Object DEFAULT_URL;
    public static Object LOG_LOAD_FAILURES;
    public static FlagKey POST_STARTUP_TASK;
    public static Object REGIONAL_URL;
    public static FlagKey STARTUP_LATENCY_LOGGING;
    public static int SUPPRESS_SHOWN_CALLBACK;
    public static FlagKey CONFIG_OVERRIDES;
    public static FlagKey BACKGROUND_INIT;
    public static FlagKey PRECONNECT_PING;
    public static FlagKey PRECONNECT_ERROR_LOG;
    public static void initialize(android.content.Context context) {
    }
}
