/*
 * Hands the multiselection button to a new MultiSelectionLambda on each invoke; no state is kept
 * between presses.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.MultiSelectionLambda

/**
 * The multiselection button: turns the selection of several furnitures on or off.
 */
class FurnitureChooserRequest(private val presenter: ConfiguratorPresenterImpl) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) = MultiSelectionLambda(presenter).invoke(host)
}
