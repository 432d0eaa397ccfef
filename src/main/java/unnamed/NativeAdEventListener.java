/*
 * Adds registering and unregistering an EventHandler per zone id to EventTarget and EventSource.
 */
package unnamed;

public interface NativeAdEventListener extends EventTarget, EventSource {

    void registerListener(String zoneId, EventHandler onLoadAdCallback);

    void unregisterListener(String zoneId, EventHandler onLoadAdCallback);
}
