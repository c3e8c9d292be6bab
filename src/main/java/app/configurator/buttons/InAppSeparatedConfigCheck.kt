/*
 * Reads the same in-app separated configuration flag as AppSeparatedConfigCheck and ignores the
 * given Resources.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object InAppSeparatedConfigCheck : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean = ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
}
