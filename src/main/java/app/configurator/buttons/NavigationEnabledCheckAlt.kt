/*
 * Returns the same navigation flag as NavigationEnabledCheck and ignores the given Resources.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object NavigationEnabledCheckAlt : (Resources) -> Boolean{
	override fun invoke(resources: Resources): Boolean =
		ModelConfiguration.isConfiguratorNavigationEnabled
}
