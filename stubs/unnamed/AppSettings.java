package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable, SharedState. Called members only; it does nothing.
 */
public class AppSettings {
    public FlagStore flags;
    public static AppSettings instance;
    public FlagStore store;
}
