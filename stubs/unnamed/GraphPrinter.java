package unnamed;

/**
 * Stand-in for a DI-graph printer of the bundled libraries.
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class GraphPrinter {
    public Object printChain(GraphNode a0, java.util.ArrayDeque a1, String a2) { return null; }
}
