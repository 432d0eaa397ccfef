package unnamed;

/**
 * Stand-in for a SQLite query logger of the bundled libraries.
 * Used only by library code of: LoggingCursorFactory. Called members only; it does nothing.
 */
public class QueryLogger {
    public void log(QueryEvent a0) {}
}
