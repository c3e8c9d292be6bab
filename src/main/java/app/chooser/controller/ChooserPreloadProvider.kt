package app.chooser.controller

import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.model.objects.server.Accessory

interface ChooserPreloadProvider {
    /**
     * Returns null when the requested configuration cannot be found in the current project state.
     */
    fun preloadFor(request: ConfigOpenRequest): PartChooser.ChooserParams?
    fun themesPreload(): PartChooser.ChooserParams
    fun accessoryShadeInfo(targetAccessory: Accessory, shadeId: Long): PartChooser.ChooserSelection
}
