package app.chooser.controller

import app.chooser.controller.view.RefreshViewAction
import io.reactivex.rxjava3.functions.Action

/**
 * Reloads the presenter's view with a refresh action.
 */
class ReloadRunnable(val owner: ViewRefreshObserver) : Action {
    override fun run() {
        val view = owner.presenter.view
        view.reload(RefreshViewAction(view))
    }
}
