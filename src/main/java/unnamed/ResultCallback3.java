/*
 * Callback that takes a single object through accept2 and returns nothing.
 */
package unnamed;

public interface ResultCallback3 {
    void accept2(Object target);
}
