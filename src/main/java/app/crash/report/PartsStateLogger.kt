/*
 * Writes, between dashed separators, the given parts with debug prefixes on. Then it writes the
 * target session's action debug info and project, with the prefixes off. A null session leaves
 * only the parts section and the separators. Returns what the final add returns.
 */
package app.crash.report

import app.project.state.ConfigurationSession
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart

class PartsStateLogger(
    private val parts: List<FurniturePart>?,
    private val state: ConfigurationSession?
): (MutableList<String>) -> Boolean {

    override fun invoke(lines: MutableList<String>): Boolean {
        lines.add("----------------------------------------------------------------------------------------")
        zzds.u(lines, "PARTS LOADING")
        // The debug flag is true, so each accessory and shade line starts with "Pending state : ".
        CrashReporter.companion.appendParts(lines, parts, true)
        zzds.u(lines, "TARGETED STATE")
        state?.let { config ->
            lines.add("Loading state with mode : " + config.currentAction.debugInfo)
            CrashReporter.companion.appendProject(lines, config.project, false)
        }
        return lines.add("----------------------------------------------------------------------------------------")
    }
}
