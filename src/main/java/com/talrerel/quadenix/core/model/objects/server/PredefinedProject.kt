/*
 * Built from a holder row with its id and reference, then completed in two steps: setProjectFile
 * attaches the file document, and loadedProject receives the project read from it. projectFile()
 * throws until the first step has run, and allConfigurations() returns an empty list until the
 * second has.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * A ready-made project a furniture of the catalog opens (predefined_projects row); its project
 * file is read when the furniture is shown ([loadedProject]).
 */
class PredefinedProject(data: PredefinedProjectTempData) {
    /**
     * The id and reference are copied from the holder at construction, so later changes to the
     * holder do not reach this project.
     */
    private val id: Long = data.id
    private val reference: String = data.reference

    /**
     * The project read from the predefined project's file, null until it is read.
     */
    var loadedProject: Project? = null

    // Set by the data layer's fill (FileableDocuments.cache) from the document attached to the project.
    private var projectFile: Document? = null

    /**
     * Each call replaces the document set before, so the last document passed wins.
     */
    fun setProjectFile(document: Document) {
        projectFile = document
    }

    fun id(): Long = id

    /**
     * The document holding the project file; throws IllegalStateException until the fill found
     * one, so a project without its file is told apart from one whose file can be read.
     */
    fun projectFile(): Document = checkNotNull(projectFile) { "No project file for predefined project $id" }

    fun reference(): String = reference

    /**
     * The configurations of the loaded project; none until it is read.
     */
    fun allConfigurations(): List<Configuration> = loadedProject?.allConfigurations().orEmpty()

    /**
     * Mutable holder the DAO fills from a row.
     */
    class PredefinedProjectTempData {
        var id: Long = 0L
        var reference: String = ""
    }
}
