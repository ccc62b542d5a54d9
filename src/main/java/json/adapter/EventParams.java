package json.adapter;

import com.google.gson.JsonObject;

/**
 * The parameters of one event, sent as a JSON object.
 */
public class EventParams {
    private final JsonObject json = new JsonObject();

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    public void putNumber(String key, Number value) {
        json.addProperty(key, value);
    }

    JsonObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
