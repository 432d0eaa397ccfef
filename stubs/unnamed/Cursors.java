package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class Cursors {
    public static int getColumnIndexOrThrow(android.database.Cursor a0, String a1) { return 0; }
}
