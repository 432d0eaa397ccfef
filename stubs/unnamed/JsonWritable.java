package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public interface JsonWritable {
    default AdConfig getAdConfig() { return null; }
    default void showAd(boolean a0, android.content.Context a1, EventHandlerWrapper a2) {}
    default void writeJson(android.util.JsonWriter a0) throws java.io.IOException {}
}
