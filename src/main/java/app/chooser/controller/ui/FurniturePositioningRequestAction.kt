/*
 * Button action that builds a new AddAccessoryTargets for the presenter on each press and runs it
 * on the invoking host; it keeps no state beyond the presenter.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.AddAccessoryTargets
import app.configurator.presenter.ConfiguratorPresenter

/**
 * The accessories button: opens the configuration toolbox on the accessories of the selected
 * furniture, where its parts are placed.
 */
class FurniturePositioningRequestAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        AddAccessoryTargets(presenter).invoke(host)
    }
}
