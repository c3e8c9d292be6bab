/*
 * True only when the version cache has the cart enabled and the cart-in-more flag equals expected,
 * so instances built with true and false split the placement. Neither passes while the cart is
 * off.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import com.talrerel.quadenix.android.optimumvariance.R

class CartInMoreCheck(
	private val expected: Boolean,
) : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean = (DataLayer.instance!!.get(
		DataLayer.DataType.VERSION,
	) as VersionCache).isCartEnabled() && (ToolbarButtons.contentLazy.getBoolean(
		resources,
		R.bool.configurator_menu_cart_in_more,
	) == expected)
}
