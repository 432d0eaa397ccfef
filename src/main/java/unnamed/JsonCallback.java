/*
 * Shared consumer that only casts each value to JSONObject, so a non-null value of another type
 * throws ClassCastException.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonCallback implements ObjectConsumer {
    public static final JsonCallback INSTANCE = new JsonCallback();

    @Override
    public final void consume(Object value) {
        JSONObject json = (JSONObject) value;
    }
}
