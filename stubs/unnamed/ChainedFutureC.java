package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class ChainedFutureC implements Runnable {
    public ChainedFutureC(com.google.common.util.concurrent.ListenableFuture a0, FutureMapper a1) {}
    public void run() {}
}
