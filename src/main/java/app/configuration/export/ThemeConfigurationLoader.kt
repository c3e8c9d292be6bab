/*
 * Builds a themed copy of a base configuration. The copy loads the given theme and stores every
 * shade part that the theme yields as a displayed part. It is then inserted into the configuration
 * store and returned.
 */
package app.configuration.export

import app.configuration.bridge.DefaultConfigurationCreator
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.functions.Function

class ThemeConfigurationLoader(val configuration: Configuration) :
    Function<Theme, Configuration> {
    override fun apply(garment: Theme): Configuration {
        val configuration = configuration.copy().also {
            it.themeInstance()
                .loadFrom(garment)
            PartsUtils.allShadesFromTheme(
                it, DefaultConfigurationCreator.getInstance()
            ).forEach { part ->
                it.storeDisplayedPart(part)
            }
        }
        // Throws if DataLayer has no instance yet, so the layer must be set up before this runs.
        DataLayer.instance!!
            .configurationStore()
            .insertConfiguration(configuration)
        return configuration
    }
}
