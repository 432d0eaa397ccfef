package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class BoundQuery implements androidx.sqlite.db.SupportSQLiteQuery {
    public static BoundQuery acquire(String a0, int a1) { return null; }
    public void bindLong(int a0, int a1) {}
    public void bindNull(int a0) {}
    public void bindString(String a0, int a1) {}
    public void release() {}
    public String getSql() { return null; }
    public void bindTo(androidx.sqlite.db.SupportSQLiteProgram program) {}
    public int getArgCount() { return 0; }
}
