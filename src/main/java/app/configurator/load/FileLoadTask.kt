/*
 * Reads the file through FileReadCallable when the task is invoked, and returns the subscription's
 * Disposable so the caller can cancel the read.
 */
package app.configurator.load

import app.configurator.core.AppComponents.getAppImplementation
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

internal class FileLoadTask(
    val file: File,
    val onSuccess: Consumer<Any>,
    val onError: Consumer<Throwable>
) : () -> Disposable {
    /**
     * The read runs on the io scheduler, and both callbacks run on the app's main-thread
     * scheduler, with errors passed through ProjectErrorHandler.
     */
    override fun invoke(): Disposable =
        Single.fromCallable(FileReadCallable(this))
            .subscribeOn(Schedulers.io())
            .observeOn(getAppImplementation().mainThreadScheduler())
            .subscribe(
                onSuccess,
                ProjectLoader.ProjectErrorHandler(onError)
            )
}
