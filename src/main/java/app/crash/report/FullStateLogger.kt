/*
 * Frames a full state dump between two dashed separator lines: the session's current action debug
 * info, then its project, formatted without debug prefixes. A null session leaves only the
 * separators and the zzds.u output. Returns what the final add returns.
 */
package app.crash.report

import app.project.state.ConfigurationSession
import com.google.android.gms.internal.measurement.zzds

class FullStateLogger(private val state: ConfigurationSession?) : (MutableList<String>) -> Boolean {

    override fun invoke(lines: MutableList<String>): Boolean {
        lines.add("----------------------------------------------------------------------------------------")
        zzds.u(lines, "FULL STATE LOAD")
        state?.let { config ->
            lines.add("Loading state with mode : " + config.currentAction.debugInfo)
            CrashReporter.companion.appendProject(lines, config.project, false)
        }
        return lines.add("----------------------------------------------------------------------------------------")
    }
}
