package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PingStore {
    public static Object notifyUpdated(android.database.sqlite.SQLiteDatabase a0, PingCallback a1) { return null; }
}
