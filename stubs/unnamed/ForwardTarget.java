package unnamed;

/**
 * Stand-in for a futures/concurrency helper of the bundled libraries (Guava/coroutines internals, renamed).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class ForwardTarget {
    public void forward(Object a0, Object a1, ResultCallback a2) {}
}
