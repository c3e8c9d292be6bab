/*
 * Reports each received error through the outer controller's activity as a DISPLAYED crash report,
 * with a message taken from R.string.error_generic; its source is an OwnerHolder, not a
 * ScreenshotIndexCapture.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import com.google.android.gms.internal.measurement.zzds.a0 as getString
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Consumer

class GenericErrorConsumer<T>(private val source: OwnerHolder) : Consumer<T> {
    override fun accept(t: T) {
        val activity = source.outer.baseActivity
        val config = CrashReporter.ReportConfig(
            exception = t as Throwable,
            reportType = CrashReporter.ReportType.DISPLAYED
        )
        // The message is set after the config is built and before report is called, so the report
        // carries it.
        config.message = getString(source.outer, R.string.error_generic)
        activity.report(
            config = config
        )
    }
}
