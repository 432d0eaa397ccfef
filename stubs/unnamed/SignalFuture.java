package unnamed;

import java.util.concurrent.Future;

/**
 * Stand-in for a future type of the bundled ads SDK (a pending signal value).
 * Used only by library code of: SignalCollector.
 */
public interface SignalFuture extends Future {
}
