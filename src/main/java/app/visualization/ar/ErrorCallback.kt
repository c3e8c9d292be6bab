/*
 * Reports any exception passed in as a displayed crash report with the generic error message,
 * through the fragment's activity listener, which must be non-null or !! throws.
 */
package app.visualization.ar

import app.callbacks.ErrorListener
import app.crash.report.CrashReporter
import com.talrerel.quadenix.android.optimumvariance.R

class ErrorCallback(private val fragment: ArVisualizationFragment) : ErrorListener {
    override fun onError(exception: Exception) {
        val listener = fragment.activityListener!!
        val config = CrashReporter.ReportConfig(CrashReporter.DisplayMode.DISPLAYED, exception)
        config.message = fragment.getString(R.string.error_generic)
        listener.report(config)
    }
}
