/*
 * Sends a datasheet button tap to one catalog controller call, chosen by the action index, and
 * casts the shared target to the type that call takes.
 */
package unnamed

import android.view.View
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * A button of the datasheet's details tab, by [action]: 0 bookmark the furniture, 1 display its
 * configuration in 3D, 2 add it to the cart, 3 open its web page. [target] is the furniture, or
 * for action 1 the configuration the datasheet loaded (from the database).
 */
class DatasheetButtonListener(
    private val action: Int,
    private val controller: CatalogController,
    private val target: Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The target is cast per action, so a target of the wrong type fails with
        // ClassCastException only on tap: actions 0, 2 and 3 expect a Furniture, action 1 a
        // Configuration.
        when (action) {
            0 -> controller.addToBookmarks(target as Furniture, -1)
            1 -> controller.onConfigurationSelected(target as Configuration, true)
            2 -> controller.addToCart(target as Furniture, true)
            3 -> controller.openFurnitureUrl(target as Furniture)
            else -> throw IllegalArgumentException("Unknown datasheet button : $action")
        }
    }
}
