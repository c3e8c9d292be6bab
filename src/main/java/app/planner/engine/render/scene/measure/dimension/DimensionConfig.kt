package app.planner.engine.render.scene.measure.dimension

/**
 * How the dimensions of the scene are drawn on screenshots; chosen through DimensionConfigurator,
 * where no dimensions at all is a null config.
 */
enum class DimensionConfig {
    /** The classic dimension lines. */
    DEFAULT,

    /** The style of city furniture screenshots. */
    CITY_SCREENSHOT,

    /** Thin, decorated lines. */
    PRETTY_LINE_CONFIG
}
