/*
 * When invoked, runs ReportWriter on the computation scheduler and returns the Disposable of that
 * subscription. Completion goes to DownloadErrorReporter and errors to ErrorConsumer2, each handed
 * this action so it can read the documents, duplicates and callbacks.
 */
package app.support

import android.app.Activity
import app.crash.report.CrashReporter
import app.text.util.Pair2
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Writes the bug report in the background, then hands the outcome to
 * [ReportSendComplete] or [ReportSendError].
 */
class ReportSendAction(
    val documents: Set<String>,
    val duplicates: Set<Pair2<Long, String>>,
    val onReport: ((String) -> Unit)?,
    val onError: (CrashReporter.ReportConfig) -> Unit,
    val activity: Activity
) : () -> Disposable {
    override fun invoke(): Disposable {
        return Completable.fromRunnable(ReportWriter(this))
            .subscribeOn(Schedulers.computation())
            .subscribe(DownloadErrorReporter(this), ErrorConsumer2(this))
    }
}
