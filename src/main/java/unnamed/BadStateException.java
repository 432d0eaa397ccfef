/*
 * IllegalStateException subclass that only forwards its message to the superclass.
 */
package unnamed;

public final class BadStateException extends IllegalStateException {
    public BadStateException(String str) {
        super(str);
    }
}
