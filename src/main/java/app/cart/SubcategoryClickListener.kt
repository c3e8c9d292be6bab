/*
 * Reports a tap as a subcategory choice to every listener of the outer FurnitureAdapter; linkLabel
 * must be non-null by then.
 */
package app.cart

import android.view.View

class SubcategoryClickListener(
	private val holder: FurnitureAdapter.FurnitureItem,
	private val item: FurnitureAdapter.ItemContent
) : View.OnClickListener {
	override fun onClick(v: View) {
		holder.outer.listeners.forEach { it.onSubcategorySelected(item.linkLabel!!) }
	}
}
