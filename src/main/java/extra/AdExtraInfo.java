package extra;

/**
 * The extra part of a placement rule that the loaders pass on to their reports: the placement it
 * belongs to, a count and a key the server sets, and the whole part as JSON.
 */
public class AdExtraInfo {
    private String placementId;
    private int cacheCount;
    private String extraKey;
    private String json;

    public String getPlacementId() {
        return placementId;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getJson() {
        return json;
    }
}
