/*
 * Contract for a sized source that fills item holders through a loader handler.
 */
package unnamed;

public interface ItemSource {

    int size();

    void fill(ItemHolder holder, LoaderHandler loaderHandler);
}
