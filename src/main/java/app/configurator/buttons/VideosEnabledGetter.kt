/*
 * Reports the model configuration's configurator-videos flag; the resources argument is not read.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object VideosEnabledGetter : (Resources) -> Boolean {
    override fun invoke(resources: Resources) = ModelConfiguration.areConfiguratorVideosEnabled
}
