/*
 * Offers four dimension display modes for screenshots and saves the choice under a fixed
 * preference key. Index 0 is the none mode with a null config. Indexes 1 to 3 get their
 * DimensionConfig from findConfig. fromResourceId reads the same items that ConfiguratorBase
 * builds.
 */
package configurator

import com.talrerel.quadenix.android.optimumvariance.R
import app.planner.engine.render.scene.measure.dimension.DimensionConfig
import render.pbr.shaders.CursorUtils

/*
 * Configuration of the dimension display mode used for screenshots.
 */
object DimensionConfigurator: ConfiguratorBase<DimensionConfig>() {

    private val modeResId = R.id.inn_screenshot_dimension_mode

    private val prefKey = "CONFIGURATOR_SCREENSHOT_DIMENSIONS"

    override fun getModeResId(): Int {
        return modeResId
    }

    override fun getPrefKey(): String {
        return prefKey
    }

    override fun createItems(): List<Item> {
        // Index order 0 to 3 is what saveSelected receives. findConfig runs once for each non-none
        // item while ensureLoaded builds the maps.
        return CursorUtils.toItemList(arrayOf(
                Item(0, R.id.inn_dimension_mode_none, "dimension_mode_none", null),
                Item(1, R.id.inn_dimension_mode_classic, "dimension_mode_classic", findConfig(R.id.inn_dimension_mode_classic)),
                Item(2, R.id.inn_dimension_mode_cityfurniture, "dimension_mode_cityfurniture", findConfig(R.id.inn_dimension_mode_cityfurniture)),
                Item(3, R.id.inn_dimension_mode_pretty_lines, "dimension_mode_pretty_lines", findConfig(R.id.inn_dimension_mode_pretty_lines))))
    }

    /**
     * Only the three mode ids with a config are accepted; any other id, including the none mode,
     * throws IllegalArgumentException.
     */
    fun findConfig(resId: Int): DimensionConfig {
        return when(resId) {
            R.id.inn_dimension_mode_classic -> DimensionConfig.DEFAULT
            R.id.inn_dimension_mode_cityfurniture -> DimensionConfig.CITY_SCREENSHOT
            R.id.inn_dimension_mode_pretty_lines -> DimensionConfig.PRETTY_LINE_CONFIG
            else -> throw IllegalArgumentException("Unrecognized resource id")
        }
    }

    /**
     * The dimension config of the mode whose id is [resId]; null for the none mode. Added for
     * `ConfiguratorAdapter.defaultRenderSettings`, which reads the default mode's id from resources.
     */
    fun fromResourceId(resId: Int): DimensionConfig? {
        // Fills the maps even when this is the first call on the object.
        ensureLoaded()
        // An unknown id and the none mode both give null, so callers cannot tell them apart from
        // the result.
        return byResId[resId]?.value
    }
}
