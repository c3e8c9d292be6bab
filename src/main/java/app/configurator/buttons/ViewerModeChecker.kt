/*
 * True when the switch-mode flag is on and AppParameters lists VIEWER among the supported modes
 * for the context. The flag is checked first, so the modes are fetched only when it is on.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ViewerModeChecker(
	private val context: Context,
) : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean =
		ToolbarButtons.contentLazy.getBoolean(
			resources,
			R.bool.configurator_button_switch_mode,
		) && AppParameters.instance.getSupportedModes(context)
			.contains(Mode3d.VIEWER)
}
