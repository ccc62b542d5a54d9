package core;

/**
 * Render types of the render/native placements (AdPlacementController.renderView).
 */
public class RenderConstants {
    public static final int RENDER_TYPE_DEFAULT = 0;
}
