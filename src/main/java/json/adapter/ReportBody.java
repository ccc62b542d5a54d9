package json.adapter;

import com.google.gson.JsonArray;

/**
 * What one report sends: its events, as a JSON array.
 */
public class ReportBody {
    private final JsonArray json = new JsonArray();

    public void add(EventParams params) {
        json.add(params.toJson());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
