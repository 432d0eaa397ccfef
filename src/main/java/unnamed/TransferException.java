package unnamed;

/**
 * A failed file system or transfer operation; details names what failed (a path or a value).
 */
public class TransferException extends Exception {
    /** What failed (a path or a value), or null. */
    public String details = null;

    /**
     * @param message the error message
     */
    public TransferException(String message) {
        super(message);
    }

    /**
     * @param message the error message
     * @param details what failed (a path or a value)
     */
    public TransferException(String message, String details) {
        super(message);
        this.details = details;
    }

    /**
     * @param cause the underlying error; its message becomes this message
     */
    public TransferException(Exception cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
