/*
 * Works out the banner state, builds a recap of the selected configuration when the banner is
 * active, and hands both to the listeners through RecapBannerUpdater. The state is written to
 * presenter.toolboxState first, because the recap check below and RecapBannerUpdater both read it
 * back from there.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.catalog.tasks.ShadeCategoryData
import app.chooser.controller.ConfiguratorHost
import app.data.db.DataLayer
import app.listeners.ConfigurationListener
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap

class BannerRecapRefresh(
        val presenter: ConfiguratorPresenter, val hideRecap: Boolean) : (ConfiguratorHost) -> Unit {
    
    override fun invoke(host: ConfiguratorHost) {
        val state = host.projectState.currentState
        // The state is DISABLED when the global recap flag is off or the selected configuration's
        // banner mode is not enabled. Otherwise it is HIDDEN in AR and ENABLED outside AR.
        presenter.toolboxState = if (!ModelConfiguration.isConfiguratorBannerRecapEnabled) {
            ConfigurationListener.BannerState.DISABLED
        } else if (TopBannerRecap.bannerMode(state.singleSelectedConfiguration).isBannerEnabled) {
            if (presenter.isAR) ConfigurationListener.BannerState.HIDDEN else ConfigurationListener.BannerState.ENABLED
        } else {
            ConfigurationListener.BannerState.DISABLED
        }
        var recap: TopBannerRecap? = null
        // recap stays null when the banner is disabled, when hideRecap is set, or when no single
        // configuration is selected. RecapBannerUpdater still runs in these cases and passes null
        // on.
        if (presenter.toolboxState !== ConfigurationListener.BannerState.DISABLED && !hideRecap) {
            val configuration = state.singleSelectedConfiguration
            if (configuration != null) {
                val project = state.project
                val accessory = host.projectState.run {
                    findAccessory(currentState.pendingIdMap)
                }
                // DataLayer.instance must be set at this point, or the !! throws.
                recap = TopBannerRecap(configuration, project, accessory,
                        (DataLayer.instance!!.get(DataLayer.DataType.SHADE_CATEGORIES) as ShadeCategoryData)
                                .categories(),
                        AppController.getInterfaceStore().getProjectStoreState().currentState.rootCategory(),
                        ShadeCountUpdater)
            }
        }
        presenter.runWithController(RecapBannerUpdater(this, recap))
    }
}
