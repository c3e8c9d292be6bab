/*
 * Caches the projects-list sorting in a volatile field. The first read after start, or after
 * invalidateProjectSorting, asks the application model for the stored setting and keeps it, so
 * callers must invalidate after storing a new choice.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting

/**
 * The sorting the user chose for lists of items, read once from the application's settings and
 * kept until the user picks another one.
 */
object ItemSorting {
    @Volatile
    private var projectSorting: ProjectSorting? = null

    /**
     * Sorting of the projects list.
     */
    @JvmStatic
    fun projectSorting(): ProjectSorting {
        return projectSorting ?: Model.instance().app.projectSorting().also { projectSorting = it }
    }

    /**
     * Forgets the cached sorting, so the next read takes the newly stored setting.
     */
    @JvmStatic
    fun invalidateProjectSorting() {
        projectSorting = null
    }
}
