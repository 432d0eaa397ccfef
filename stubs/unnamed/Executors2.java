package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class Executors2 {
    public static java.util.concurrent.Executor wrapExecutor(java.util.concurrent.Executor a0, ChainedFutureA a1) { return null; }
    public static java.util.concurrent.Executor wrapExecutor(java.util.concurrent.Executor a0, ChainedFutureB a1) { return null; }
    public static java.util.concurrent.Executor wrapExecutor(java.util.concurrent.Executor a0, ChainedFutureC a1) { return null; }
    public static java.util.concurrent.Executor wrapExecutor(java.util.concurrent.Executor a0, ChainedFutureD a1) { return null; }
}
