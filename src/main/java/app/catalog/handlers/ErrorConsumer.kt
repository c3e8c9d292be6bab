/*
 * Handles an error from the category child stream by reporting it through the fragment's base
 * controller as a DISPLAYED report. The report is tagged with a string built from the view holder
 * state and the generic error text. While the report config is built, it collects extra logs for
 * the current category and sends them.
 */
package app.catalog.handlers

import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.ExtraLogsAppender
import app.support.report
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer<T : Any>(val subscriber: CategoryChildSubscriber) : Consumer<T> {

    override fun accept(t: T) {
        with(subscriber) {
            // The stream delivers only Throwables here, so the cast holds for RxJava error
            // callbacks.
            CatalogCategoryChildFragment.baseController(host.outer).report(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, t as Throwable).apply {
                tag = zzds.d0(state, R.string.error_generic)
                ExtraLogsAppender(CrashReporter.CategoryLogger(host.outer.catalogItem.category)).also {
                    // The logs are gathered and sent inside apply, before report is called. Any
                    // failure there is swallowed so the report still goes out.
                    try {
                        val logs = ArrayList<String>()
                        it.invoke(logs)
                        AppController.appImplementation.sendLogs(logs)
                    } catch (ignored: Throwable) {
                        // noop
                    }
                }
            })
        }
    }
}
