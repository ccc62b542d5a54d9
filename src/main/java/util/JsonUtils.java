package util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Same content in the same key order; two nulls are the same.
     */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
