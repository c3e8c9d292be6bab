package app.planner.engine.core.model.config.export

/**
 * What is written over an exported screenshot; chosen through ScreenshotOverlayConfigurator.
 */
enum class ScreenshotOverlay {
    /** The bare picture. */
    NONE,

    /** The customer and project names. */
    CUSTOMER_PROJECT,

    /** The furniture shown. */
    FURNITURES,

    /** The furniture shown with their themes. */
    FURNITURE_THEMES,

    /** The shades of the furniture, laid out along the picture's orientation. */
    SHADE_ORIENTED,

    /** A single line of text. */
    SIMPLE_TEXT
}
