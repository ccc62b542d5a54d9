package report;

import com.google.gson.JsonArray;

import tools.JsonMapperProvider;

/**
 * Turns a batch of reports into the JSON text that is posted.
 */
public class ReportSerializer {

    public String serialize(JsonArray reports) {
        return JsonMapperProvider.get().toJson(reports);
    }
}
