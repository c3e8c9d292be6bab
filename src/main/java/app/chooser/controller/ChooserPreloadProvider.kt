package app.chooser.controller

import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

interface ChooserPreloadProvider {
    /**
     * Returns null when the requested configuration cannot be found in the current project state.
     */
    fun preloadFor(request: ConfigOpenRequest): PartChooser.ChooserParams?
    fun themesPreload(): PartChooser.ChooserParams
    fun accessoryShadeInfo(targetAccessory: Accessory, shadeId: Long): PartChooser.ChooserSelection

    // For ConfigurationItemClickListener: a recap row's click.
    /** Selects the configuration of the recap row [item] in the 3D view. */
    fun selectItem(item: ConfigurationViewItem) {
        (app.analytics2.AppController.getInterfaceStore() as ConfiguratorHost).current()
            .updateDisplayedConfigurations(listOf(item.configuration.instanceId()), true)
    }
}
