package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: FlagsErrorReporter. Called members only; it does nothing.
 */
public class FlagsUninitializedException extends RuntimeException {
    public FlagsUninitializedException(String a0) { super(a0); }
}
