package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: InvalidWireTypeException. Called members only; it does nothing.
 */
public class MalformedMessageException extends RuntimeException {
    public MalformedMessageException(String a0) { super(a0); }
}
