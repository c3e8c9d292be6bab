/*
 * Builds a flat list of menu item buttons by collecting buttons from the left, bottom and right
 * layouts in that order, then adding each button's section items unless that section maps to no
 * layout or to the top layout.
 */
package app.visualization.ar

import app.visualization.ar.toolbar.ToolbarMenu
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class ButtonLayoutItemsProvider(
    val screenViews: ScreenViews,
) : () -> List<Any?> {

    override fun invoke(): List<Any?> {
        val menu = screenViews.toolbarMenu
        val buttonLayout = screenViews.buttonContainers
        // Throws NullPointerException before any list is built when no toolbar menu is set.
        menu!!
        return mutableListOf<Any?>().apply {
            val buttons = mutableListOf<ToolbarMenu.Button>().also {
                buttonLayout.layoutAt(TalrerelButtonLayout.Position.LEFT).collectButtons(it)
                buttonLayout.layoutAt(TalrerelButtonLayout.Position.BOTTOM).collectButtons(it)
                buttonLayout.layoutAt(TalrerelButtonLayout.Position.RIGHT).collectButtons(it)
            }
            for (button in buttons) {
                // Buttons that have no section in the menu are skipped.
                val section = menu.sections[button] ?: continue
                val layout = menu.layoutFor(buttonLayout, section.layoutPosition)
                if (layout != null && layout.position != TalrerelButtonLayout.Position.TOP) {
                    section.items(true).forEach { item -> add(item.button) }
                }
            }
        }
    }
}
