/*
 * Reads the selected configurations from the host's current state and throws when there are none.
 * Otherwise it returns a THEMES chooser whose CONFIGURATION selection uses POI_CLASSIC mode and
 * lists every selected id. ChooserPreloaderImpl.themesPreload calls it through withHost.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserParams
import app.chooser.controller.PartChooser.ChooserParams.ChooserMode
import app.ui.selection.PoiClickHandler
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Builds theme chooser params that cover the configurations the configurator chose for the themes
 * (the selection, as its THEMES action computes them).
 */
object ThemesPreloadFunction : (ConfiguratorHost) -> ChooserParams {
    override operator fun invoke(controller: ConfiguratorHost): ChooserParams {
        val ids = controller.projectState
                .currentState
                .selectedConfigurations(false, true)
                .map(Configuration::instanceId)

        if (ids.isEmpty()) {
            throw IllegalStateException("Cannot open theme configuration for 0 configurations.")
        }

        // With selected ids [7, 9], configurationId is 7 and ids holds both 7 and 9.
        val targetInfo = PartChooser.ChooserSelection(
                configurationId = ids.first(),
                targetMode = PoiClickHandler.AddMode.POI_CLASSIC,
                targetType = PartChooser.ChooserSelection.TargetKind.CONFIGURATION
        )

        targetInfo.ids.addAll(ids)
        return ChooserParams(targetInfo, ChooserMode.THEMES)
    }
}
