package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class FutureUtil {
    public static FlagValue defaultUrl;
    public static Object getDone(SignalResult a0) throws java.util.concurrent.ExecutionException { return null; }
    public static Object getDone(java.util.concurrent.Future a0) throws java.util.concurrent.ExecutionException { return null; }
}
