package tools;

import com.google.gson.Gson;

/**
 * The one Gson the ad SDK reads and writes its JSON with.
 */
public class JsonMapperProvider {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
