/*
 * Maps a Request to a result object through apply.
 */
package unnamed;

public interface Transformer {
    Object apply(Request request);
}
