/*
 * Resolves the toolbar button order from resources and stores it in ButtonsOrder.cached on every
 * call.
 */
package app.configurator.buttons

import android.content.Context
import android.util.TypedValue
import com.talrerel.quadenix.android.optimumvariance.R

class ButtonsOrderResolver(
	private val context: Context,
) : () -> ButtonsOrder {
	override fun invoke(): ButtonsOrder {
		val v: TypedValue = TypedValue()
		context.resources.getValue(R.id.configurator_buttons_order_value, v, true)
		// With references resolved, resourceId names the final target; only the monsieur_meuble id
		// selects that order, and anything else gives GENERIC.
		val order: ButtonsOrder = if (v.resourceId == R.id.configurator_buttons_order_monsieur_meuble) {
			ButtonsOrder.MONSIEUR_MEUBLE
		} else {
			ButtonsOrder.GENERIC
		}
		ButtonsOrder.cached = order
		return order
	}
}
