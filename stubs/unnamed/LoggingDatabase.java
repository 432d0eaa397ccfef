package unnamed;

/**
 * Stand-in for a SQLite logging database of the bundled libraries.
 * Used only by library code of: LoggingCursorFactory. Called members only; it does nothing.
 */
public class LoggingDatabase {
    public QueryLogger logger;
}
