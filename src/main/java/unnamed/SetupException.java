/*
 * Exception that carries only a message, passed straight to AdException.
 */
package unnamed;

public final class SetupException extends AdException {

    public SetupException(String message) {
        super(message);
    }
}
