/*
 * Holds the sorting AppParameters returns for PROJECT_SORTING when none is stored.
 */
package app.secure.prefs

import com.talrerel.quadenix.core.model.enums.project.ProjectSorting

object SortingDefaults {
	val defaultSorting: ProjectSorting = ProjectSorting.DATE
}
