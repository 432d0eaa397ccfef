package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class OverlayClient {
    public ServiceConnectionHolder connection;
    public static OverlayLogger logger;
    public String packageName;
    public static boolean isBlank(Object a0) { return false; }
    public static boolean isBlank(String a0) { return false; }
}
