/*
 * Callback that receives a message as a key and value string pair.
 */
package unnamed;

public interface PairCallback {
    void onMessage(String key, String value);
}
