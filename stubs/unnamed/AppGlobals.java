package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class AppGlobals {
    public Object clock;
    public CookieSupport cookieSupport;
    public ErrorReporter exceptionReporter;
    public static AppGlobals instance;
    public IntentHelper intentHelper;
    public VersionTracker versionTracker;
    public OverlayLauncher overlayLauncher;
    public ErrorReporter errorReporter;
}
