/*
 * When invoked, starts the presenter's furniture load and subscribes three handlers that reach
 * back into this task for its presenter and view. Each emitted item is queued, an error goes to
 * handleFailure, and loadNextConfiguration runs only on normal completion, after all items are
 * queued.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationsLoadTask: () -> Disposable {
    val presenter: ScriptController
    val view: ConfiguratorHost
    val targets: ScriptController.ScriptScope

    constructor(presenter: ScriptController, view: ConfiguratorHost, targets: ScriptController.ScriptScope) {
        this.presenter = presenter
        this.view = view
        this.targets = targets
    }

    override fun invoke(): Disposable =
        this.presenter.loadFurnitures(this.view, this.targets, true)
            .subscribe(
                ConfigurationCollector2(this),
                ConfigurationsErrorConsumer<Any>(this),
                ConfigurationsCompleteAction(this)
            )

}
