/*
 * On click, passes the furniture's datasheet configuration to showDatasheet on the recapListener
 * reached through the item's outer.
 */
package app.cart

import android.view.View
import app.cart.RecapAdapter2.RecapItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture

class FurnitureClickListener2 // FIELDS
    (val item: RecapItem, val furniture: ConfigurationViewFurniture) : View.OnClickListener {
    override fun onClick(v: View) {
        item.outer.recapListener.showDatasheet(furniture.configurationForDatasheet())
    }
}
