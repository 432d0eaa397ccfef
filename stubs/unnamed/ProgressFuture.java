package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class ProgressFuture {
    public Object set(Object a0) { return null; }
    public Object setException(Throwable a0) { return null; }
}
