/*
 * Toolbar-button predicate that ignores the given Resources and returns the global in-app
 * separated configuration flag from ModelConfiguration.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object AppSeparatedConfigCheck : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean = (
		ModelConfiguration
			.isConfiguratorInAppSeparatedConfigEnabled
		)
}
