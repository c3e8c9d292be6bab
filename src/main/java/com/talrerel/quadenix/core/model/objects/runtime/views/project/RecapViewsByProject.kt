/*
 * Pairs a project with its recap lines and returns both unchanged through its accessors.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.project

import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Recap lines grouped under the project they belong to.
 */
class RecapViewsByProject(private val project: Project, private val items: List<ProjectRecapView>) {
    fun project(): Project = project

    fun items(): List<ProjectRecapView> = items
}
