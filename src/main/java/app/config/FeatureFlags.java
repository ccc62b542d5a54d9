package app.config;

public class FeatureFlags {

    /**
     * Assigned in the static block, not inline, so it is not a compile-time constant and is not
     * inlined into callers.
     */
    public static final boolean FEEF_GAPPK_ENABLED;

    /** The same flag under the names its callers read. */
    public static final boolean enabled;
    public static final boolean debug;
    public static final boolean DEBUG;
    public static final boolean COMMON_FEATURE_ENABLE;

    static {
        FEEF_GAPPK_ENABLED = true;
        enabled = debug = DEBUG = COMMON_FEATURE_ENABLE = FEEF_GAPPK_ENABLED;
    }

}
