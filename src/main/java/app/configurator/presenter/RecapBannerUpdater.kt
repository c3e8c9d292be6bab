/*
 * Sends the banner state, the inverse of the owner's hideRecap flag, and the possibly null recap
 * to every configuration listener.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap

class RecapBannerUpdater(val owner: BannerRecapRefresh, val recap: TopBannerRecap?) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        for (listener in host.listenerManager.configurationListeners) {
            listener.updateBanner(owner.presenter.toolboxState, !owner.hideRecap, recap)
        }
    }
}
