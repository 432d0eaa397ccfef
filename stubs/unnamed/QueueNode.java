package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class QueueNode {
}
