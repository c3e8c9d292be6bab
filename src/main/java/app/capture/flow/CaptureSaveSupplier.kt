/*
 * Starts CaptureSaveTask on the computation scheduler and returns the subscription; no completion
 * or error callback is attached, so outcomes are handled inside the task.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class CaptureSaveSupplier(val controller: WhitePageController, val host: ConfiguratorHost) : () -> Disposable {
    override fun invoke(): Disposable {
        return Completable
            .fromRunnable(CaptureSaveTask(this))
            .subscribeOn(Schedulers.computation())
            .subscribe()
    }
}
