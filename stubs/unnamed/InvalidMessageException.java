package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: ExceptionThrower. Called members only; it does nothing.
 */
public class InvalidMessageException extends RuntimeException {
    public InvalidMessageException(String a0) { super(a0); }
}
