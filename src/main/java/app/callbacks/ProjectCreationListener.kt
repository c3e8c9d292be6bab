/*
 * Lets the project creation dialog hand its result back through one method, without knowing which
 * class receives it.
 */
package app.callbacks

import app.project.state.ProjectCreationInfo

/**
 * Told what the user entered in the project creation dialog (`ProjectCreationDialog`) when
 * saving: the project's name and tags as a [ProjectCreationInfo].
 */
interface ProjectCreationListener {
    fun onProjectInfoSaved(info: ProjectCreationInfo)
}
