package unnamed;

/**
 * Stand-in for a SQLite query event of the bundled libraries.
 * Used only by library code of: LoggingCursorFactory. Called members only; it does nothing.
 */
public class QueryEvent {
    public QueryEvent(android.database.sqlite.SQLiteQuery a0) {}
}
