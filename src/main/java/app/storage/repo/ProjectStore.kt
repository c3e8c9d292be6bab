package app.storage.repo

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Storage for projects.
 */
interface ProjectStore {

    /**
     * Adds or updates a project.
     */
    fun saveProject(project: Project, removeItems: Boolean, saveTagLinks: Boolean): Long

    /**
     * Writes a project's name and photo to its row.
     */
    fun updateProject(project: Project)

    /**
     * Loads the projects in [projectIds].
     */
    fun loadProjects(projectIds: Set<Long>): DbCursor

    /**
     * Searches the projects of [userId] matching [projectSearch].
     */
    fun searchProjects(
        includeDeleted: Boolean,
        onlyLocal: Boolean,
        userId: Long?,
        projectSearch: ProjectSearch?
    ): DbCursor

    /**
     * Observes the projects.
     */
    fun observeProjects(onlyVisible: Boolean): DbCursor
    /**
     * Observes the hidden main projects.
     */
    fun observeAllProjects(): DbCursor
    /**
     * Tells if any project is stored.
     */
    fun hasProjects(): Boolean

    /**
     * Unlinks [itemIds] from [projectId]; an empty list unlinks every configuration of it.
     */
    fun removeProjectItems(projectId: Long, itemIds: List<Long>)

    /**
     * Links the configurations [itemIds] to [projectId] (one project_config_relationship row each).
     */
    fun addProjectItems(projectId: Long, itemIds: List<Long>)

    /**
     * Removes a project: its row and its files. Returns its id if its row existed, -1 otherwise.
     */
    fun deleteProject(projectId: Long): Long
}
