package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class TaskCallable {
    public TaskCallable(int a0, SharedState a1) {}
}
