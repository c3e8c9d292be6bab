/*
 * Sends a Throwable to the fragment's error reporter as a DISPLAYED report, so it can serve as the
 * error handler of an Rx subscription.
 */
package app.catalog.handlers

import app.crash.report.CrashReporter
import app.support.report
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer @JvmOverloads constructor(private val holder: CatalogParametricItemCountOptissimeFragment) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    CatalogParametricItemCountOptissimeFragment.getErrorReporter(holder).report(
        CrashReporter.ReportConfig(
            CrashReporter.ReportType.DISPLAYED, error
        )
    )
  }
}
