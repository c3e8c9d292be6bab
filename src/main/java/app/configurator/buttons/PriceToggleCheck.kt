/*
 * Reads the enable_configurator_price_toggle boolean from the given Resources through
 * ToolbarButtons.contentLazy.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.android.optimumvariance.R

object PriceToggleCheck : (Resources) -> Boolean{
	override fun invoke(resources: Resources): Boolean = ToolbarButtons.contentLazy.getBoolean(
		resources,
		R.bool.enable_configurator_price_toggle,
	)
}
