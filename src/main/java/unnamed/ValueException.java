/*
 * A checked exception whose message is the text, a space, then the detail's string form.
 */
package unnamed;

public final class ValueException extends Exception {
    public ValueException(final String s, final ErrorDetail element) {
        super(s + " " + element);
    }
}
