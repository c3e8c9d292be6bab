/*
 * Forwards a tap on a furniture link to every listener of the item's outer FurnitureAdapter,
 * passing the item and its furniture.
 */
package app.cart

import android.view.View
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureClickListener(
	private val holder: FurnitureAdapter.FurnitureItem,
	private val furniture: Furniture
) : View.OnClickListener {
	override fun onClick(v: View) {
		holder.outer.listeners.forEach { it.onFurnitureLinkClicked(holder, furniture) }
	}
}
