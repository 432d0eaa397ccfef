package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: DecodeException. Called members only; it does nothing.
 */
public class CoreException extends RuntimeException {
    public CoreException(String a0, int a1) {}
    public CoreException(String a0, Throwable a1) {}
}
