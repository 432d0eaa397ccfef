/*
 * Supplies a result made of an eo payload and an integer status code.
 */
package unnamed;

public interface ResultProvider {
    eo getPayload();

    int getStatusCode();
}
