package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: EmptyState. Called members only; it does nothing.
 */
public interface IncompleteState {
    default StateInfo getStateInfo() { return null; }
    default boolean isActive() { return false; }
}
