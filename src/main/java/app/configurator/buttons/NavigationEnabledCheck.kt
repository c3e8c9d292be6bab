/*
 * Returns the ModelConfiguration configurator navigation flag and ignores the given Resources.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object NavigationEnabledCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        ModelConfiguration.isConfiguratorNavigationEnabled
}
