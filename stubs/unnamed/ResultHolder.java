package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: HttpWorker, MediaFileUtils. Called members only; it does nothing.
 */
public class ResultHolder {
    public static int FLAGS;
    public Object value;
}
