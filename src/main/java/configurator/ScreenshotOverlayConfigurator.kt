/*
 * Offers six screenshot overlay modes, indexes 0 to 5, each tied to a ScreenshotOverlay constant
 * and saved under its own preference key. Unlike the dimension modes, the none option carries
 * ScreenshotOverlay.NONE, so every item here has a non-null value.
 */
package configurator

import com.talrerel.quadenix.android.optimumvariance.R
import app.planner.engine.core.model.config.export.ScreenshotOverlay
import render.pbr.shaders.CursorUtils

object ScreenshotOverlayConfigurator: ConfiguratorBase<ScreenshotOverlay>() {

    /**
     * resolveFromResource reads this resource when no stored key matches an item.
     */
    private val modeResId = R.id.inn_screenshot_overlay_mode

    /**
     * The stored string is an item key; renaming a key below makes saved choices fall back to the
     * default mode.
     */
    private val prefKey = "CONFIGURATOR_SCREENSHOT_OVERLAY"

    override fun getModeResId(): Int {
        return modeResId
    }

    override fun getPrefKey(): String {
        return prefKey
    }

    override fun createItems(): List<Item> {
        // Index, id and key must each be unique, since ensureLoaded keys three maps by them.
        return CursorUtils.toItemList(arrayOf(
                Item(0, R.id.inn_screenshot_overlay_mode_none, "screenshot_overlay_mode_none", ScreenshotOverlay.NONE),
                Item(1, R.id.inn_screenshot_overlay_mode_customer_project, "screenshot_overlay_mode_customer_project", ScreenshotOverlay.CUSTOMER_PROJECT),
                Item(2, R.id.inn_screenshot_overlay_mode_furnitures, "screenshot_overlay_mode_furnitures", ScreenshotOverlay.FURNITURES),
                Item(3, R.id.inn_screenshot_overlay_mode_furniture_themes, "screenshot_overlay_mode_furniture_themes", ScreenshotOverlay.FURNITURE_THEMES),
                Item(4, R.id.inn_screenshot_overlay_mode_shade_oriented, "screenshot_overlay_mode_shade_oriented", ScreenshotOverlay.SHADE_ORIENTED),
                Item(5, R.id.inn_screenshot_overlay_mode_simple_text, "screenshot_overlay_mode_simple_text", ScreenshotOverlay.SIMPLE_TEXT)))
    }
}
