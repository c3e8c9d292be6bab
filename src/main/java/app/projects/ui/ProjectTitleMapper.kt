/*
 * Maps a project navigation item to its title by display mode. A single project shows its name,
 * shortened past the short_name_max_length integer resource. Missing projects, lists and search
 * results use fixed strings. Unsupported modes are reported silently and fall back to the projects
 * title.
 */
package app.projects.ui

import app.crash.report.CrashReporter
import app.support.report
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

internal class ProjectTitleMapper(
    private val fragment: ProjectFragment
) : (ProjectNavigationItem) -> String {

    override fun invoke(item: ProjectNavigationItem): String = when (item.displayMode) {
        ProjectNavigationItem.DisplayMode.SINGLE_PROJECT -> {
            val project = item.project
            if (project == null) {
                zzds.b0(fragment, R.string.my_project)
            } else {
                val context = fragment.requireContext()
                // A null or empty name gives an empty title, and a name within the limit is kept
                // whole. A longer name is cut at its last space when that space lies at index 1 to
                // the limit, else hard-cut at the limit. With limit 10, "Big garden plan" (last
                // space at 10) becomes "Big garden", while "Summer garden plan" (last space at 13)
                // becomes "Summer gar".
                project.name()?.takeIf { it.isNotEmpty() }?.let { projectName ->
                    context.resources.getInteger(R.integer.short_name_max_length)
                        .takeIf { projectName.length > it }
                        ?.let { maxLength ->
                            projectName.lastIndexOf(" ")
                                .takeIf { it in 1..maxLength }
                                ?.let { lastSpaceIndex ->
                                    projectName.substring(0, lastSpaceIndex)
                                }
                                ?: projectName.substring(0, maxLength.coerceAtMost(projectName.length))
                        }
                        ?: projectName
                }.orEmpty()
            }
        }
        ProjectNavigationItem.DisplayMode.PROJECT_LIST -> zzds.b0(fragment, R.string.projects)
        ProjectNavigationItem.DisplayMode.SEARCH_RESULT -> fragment.getString(R.string.search)
        else -> {
            fragment.getController().report(
                CrashReporter.ReportConfig(
                    CrashReporter.ReportType.SILENT,
                    IllegalArgumentException("Display mode not supported by clickable title")
                )
            )
            zzds.b0(fragment, R.string.projects)
        }
    }
}
