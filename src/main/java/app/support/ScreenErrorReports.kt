/*
 * Always hands config to its own report first. A long Toast is then shown only for a DISPLAYED
 * error that has both a context and a throwable, with its message or, when there is none, its
 * toString. The ActivityCallbacks extension passes null when the cast to Context fails, so it
 * still reports but shows nothing.
 */
package app.support

import android.content.Context
import android.widget.Toast
import app.crash.report.CrashReporter
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks

/**
 * Reports an error met by a screen as [config] says: to the crash-reporting provider (unless the
 * report is disabled), and, for a displayed error, to the user as a message over [context].
 */
fun reportScreenError(context: Context?, config: CrashReporter.ReportConfig) {
    config.report()
    val error = config.throwable
    if (context != null && error != null && config.type == CrashReporter.ReportType.DISPLAYED) {
        Toast.makeText(context, error.message ?: error.toString(), Toast.LENGTH_LONG).show()
    }
}

/**
 * [reportScreenError] for the activity hosting a screen (the activities are the only
 * [ActivityCallbacks]): how the tag loader of the project forms reports its failures.
 */
fun ActivityCallbacks.report(config: CrashReporter.ReportConfig) = reportScreenError(this as? Context, config)
