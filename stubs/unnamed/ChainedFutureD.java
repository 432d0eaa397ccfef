package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class ChainedFutureD implements Runnable {
    public ChainedFutureD(com.google.common.util.concurrent.ListenableFuture a0, ResultMapper a1) {}
    public void run() {}
}
