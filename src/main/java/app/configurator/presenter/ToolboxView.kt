/*
 * Contract for the configurator's toolbox panel. The caller switches it between ToolboxMode
 * values, directs it to targets or target ids, and has it show items, points of information, shade
 * categories or a recap banner. The caller can also read back whether the panel is visible or
 * loading, and which point of information it shows.
 */
package app.configurator.presenter

import app.configurator.model.DialogManager
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

interface ToolboxView {

    /**
     * Refresh the currently displayed item.
     */
    fun refresh()

    /**
     * Show /  hide the view.
     */
    fun show()

    fun hide()

    val isVisible: Boolean

    var mode: ToolboxMode

    fun selectTarget(target: ConfigurableTarget<*>)

    fun setTargetIds(targetIds: List<Long>)

    fun clearSelection()

    fun showItem(item: ConfigurationViewItem)

    fun setInteractive(isInteractive: Boolean)

    /**
     * Check whether the toolbox is displaying the given ToolboxMode.
     */
    fun isInMode(vararg modes: ToolboxMode): Boolean

    val isLoading: Boolean

    fun showPointOfInformation(pointOfInformation: PointOfInformation)

    val pointOfInformation: PointOfInformation?

    fun showShadeCategory(category: ShadeCategory)

    fun showRecapBanner(dialogType: DialogManager.DialogType)

    /**
     * The three flags are var, so changing a flag on a constant changes that mode for every piece
     * of code that uses it.
     */
    enum class ToolboxMode(
            var closeOnFurnitureChange: Boolean,
            var closeOnInternalEmptyClic: Boolean,
            var isFullscreen: Boolean
    ) {
        // NO_TOOLBOX is the mode CloseOnChangeAction sets to close the toolbox, and all of its
        // flags are off.
        NO_TOOLBOX(false, false, false),
        CATALOG(false, false, true),
        CATALOG_REPLACE(false, false, true),
        CONFIGURATION(true, true, false),
        DATASHEET(true, false, true),
        POII(true, true, false),
        PROJECT_EDITION(false, false, true),
        RECAP_CART(true, false, true),
        RECAP_DIRECT_SEND(true, false, true),
        RECAP_ONLY(true, false, true),
        SETTINGS(true, false, false),
        RALRALIX_TOOLS(false, true, false),
        SHADE_CATEGORY_CHOOSER(true, true, true),
        VIDEOS(true, false, true);
    }

}
