/*
 * Posts a banner recap refresh, with the recap shown, when the selected configuration's banner
 * mode asks for the accessory chooser; otherwise it does nothing.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap

class OpenAccessoryChooser(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        if (TopBannerRecap.bannerMode(host.projectState.run {
                    currentState.singleSelectedConfiguration
                }).displayAccessoryChooser) {
            presenter.postAction(BannerRecapRefresh(presenter, false))
        }
    }
}
