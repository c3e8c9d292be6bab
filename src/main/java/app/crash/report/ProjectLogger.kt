/*
 * Formats the given project into the lines through the shared formatter, with debug prefixes off.
 * A null project adds nothing.
 */
package app.crash.report

import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectLogger(private val project: Project?) : (MutableList<String>) -> Unit {
    override fun invoke(lines: MutableList<String>) =
        CrashReporter.companion.appendProject(lines, project, false)
}
