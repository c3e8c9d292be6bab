/*
 * Rx Action that builds a ViewUpdateLambda from the owner's presenter and posts it back to that
 * same presenter with postAction.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as ViewRefreshObserver
import app.configurator.presenter.ViewUpdateLambda
import io.reactivex.rxjava3.functions.Action

class ReloadRunnable(val owner: ViewRefreshObserver) : Action {
    override fun run() {
        val presenter = owner.getPresenter()
        presenter.postAction(ViewUpdateLambda(presenter))
    }
}
