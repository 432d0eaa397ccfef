/*
 * Malformed-message error for a protocol tag carrying an invalid wire type.
 */
package unnamed;

public final class InvalidWireTypeException extends MalformedMessageException {
    public InvalidWireTypeException() {
        super("Protocol message tag had invalid wire type.");
    }
}
