package app.cart

import android.view.View

class SubcategoryClickListener(
	private val holder: FurnitureAdapter.FurnitureViewHolder,
	private val item: FurnitureAdapter.SubcategoryItem
) : View.OnClickListener {
	override fun onClick(v: View) {
		// linkLabel must be set when this listener is attached, or the click throws.
		holder.outer.listeners.forEach { it.showError(item.linkLabel!!) }
	}
}
