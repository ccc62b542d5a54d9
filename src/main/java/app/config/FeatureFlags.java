package app.config;

public class FeatureFlags {

    /**
     * Assigned in the static block, not inline, so it is not a compile-time constant and is not
     * inlined into callers.
     */
    public static final boolean FEEF_GAPPK_ENABLED;

    static {
        FEEF_GAPPK_ENABLED = true;
    }

}
