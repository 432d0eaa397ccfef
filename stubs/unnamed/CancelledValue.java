package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class CancelledValue {
}
