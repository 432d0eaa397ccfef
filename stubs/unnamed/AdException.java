package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SetupException. Called members only; it does nothing.
 */
public class AdException extends RuntimeException {
    public AdException(String a0) { super(a0); }
}
