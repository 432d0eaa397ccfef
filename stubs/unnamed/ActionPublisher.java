package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ActionPublisher {
    public Object submit(String a0, EventAction a1, Object a2, Object a3) { return null; }
}
