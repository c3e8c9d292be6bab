/*
 * Runs a new AddShadeTargets for the presenter on the invoking host each time; the action keeps no
 * state of its own.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.AddShadeTargets
import app.configurator.presenter.ConfiguratorPresenter

/**
 * The shades button: opens the configuration toolbox on the shades of the selected furnitures.
 */
class RecapCloseAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        AddShadeTargets(presenter).invoke(host)
    }
}
