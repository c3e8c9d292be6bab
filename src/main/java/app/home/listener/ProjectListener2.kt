/*
 * Callback interface for a project row's three actions, each method taking the same project and
 * row arguments.
 */
package app.home.listener

import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Told what the user asks of a project row of a projects list: open its details (edition),
 * open it in 3D, or remove it. [position] is the row's position in the list.
 */
interface ProjectListener2 {
    fun onProjectEditionRequested(project: Project, position: Int)

    fun onProjectVisualizationRequested(project: Project, position: Int)

    fun onProjectRemoveRequested(project: Project, position: Int)
}
