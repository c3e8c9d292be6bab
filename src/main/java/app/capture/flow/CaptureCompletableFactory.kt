/*
 * Runs one capture as a job: StartCaptureAction executes on the computation scheduler, then
 * FinishCaptureAction or ErrorReporter runs on the app's main scheduler.
 */
package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class CaptureCompletableFactory(val processor: NativeCaptureProcessor, val host: ConfiguratorHost, val name: String, val product: String) : () -> Disposable {
    override fun invoke(): Disposable {
        // Each invoke starts a new subscription; the caller disposes it to cancel.
        return Completable.fromAction(StartCaptureAction(this))
            .subscribeOn(Schedulers.computation())
            .observeOn(AppController.appImplementation.mainScheduler)
            .subscribe(FinishCaptureAction(this), ErrorReporter(this))
    }
}
