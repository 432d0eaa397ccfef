package unnamed;

/**
 * Stand-in for a DI-graph node of the bundled libraries.
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class GraphNode {
}
