/*
 * Serves read-only project queries from an exported json tree held by a ProjectReader. Each query
 * returns a JsonRowCursor subclass: fillRows builds rows as maps from column index to value by
 * walking the "project" children of the reader's json, and bindRow copies one row into the cursor
 * by column as a long or a string. The three query cursors reach the project list only through
 * projectsOf. Every write operation throws JsonProviderException, so the store can be read but not
 * changed.
 */
package app.export.json

import app.data.db.DbCursor
import app.export.json.version.ProjectReader
import app.export.json.version.ReaderHolder
import app.storage.repo.ProjectStore
import com.talrerel.quadenix.core.util.json.JsonProviderException
import app.text.util.json.JsonNode
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Provides project data from a json source.
 */
class JsonProjectProvider(provider: ProjectReader) : ReaderHolder(provider), ProjectStore {
    /**
     * A cursor whose fillRows adds nothing and whose bindRow sets nothing, so it yields no rows;
     * observeAllProjects returns it.
     */
    private class EmptyRows : JsonRowCursor() {
        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            // Do not read element
        }

        override fun fillRows(output: MutableList<Map<Int, Any?>>) {
            // Do not read element
        }
    }

    /**
     * Row layout: 0 project id (long), 1 name, 2 date, 3 environment type, 4 null. isListMode,
     * viewedOnHubOnly and search are not read. A non-null configurationId is compared with the
     * project id, so configurationId 7 keeps only the project whose id is 7.
     */
    override fun searchProjects(
        isListMode: Boolean, viewedOnHubOnly: Boolean,
        configurationId: Long?, search: ProjectSearch?
    ): DbCursor {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectProvider)) {
                    val map = LinkedHashMap<Int, Any?>()
                    val id = project.getLong("id")
                    // Search filters are not applied in json, only the id filter is
                    if (configurationId != null && configurationId != id) continue
                    map[0] = id
                    map[1] = project.getString("name")
                    map[2] = project.getString("date")
                    // Reads the "environment_type" key that EnvironmentWriter puts inside the
                    // "environment" object.
                    map[3] = project.firstChild("environment").getString("environment_type")
                    // Column 4 has no json source; bindRow still binds it as a string, so every
                    // row keeps five columns.
                    map[4] = null
                    output.add(map)
                }
            }

            override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
                cursor.long(0, input[0])
                cursor.string(1, input[1])
                cursor.string(2, input[2])
                cursor.string(3, input[3])
                cursor.string(4, input[4])
            }
        }
    }

    /**
     * This and the four write methods below each throw JsonProviderException.
     */
    override fun saveProject(project: Project, keepTransformation: Boolean, readOnly: Boolean): Long {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun deleteProject(projectId: Long): Long {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun removeProjectItems(projectId: Long, itemIds: List<Long>) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun updateProject(project: Project) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun addProjectItems(projectId: Long, itemIds: List<Long>) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    /**
     * Produces one row per configuration of each requested project: 0 configuration id, 1 project
     * id. For example, project 3 with configurations 10 and 11 gives rows (10, 3) and (11, 3).
     * Requested ids that are absent from the json produce no rows.
     */
    override fun loadProjects(projectIds: Set<Long>): DbCursor {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectProvider)) {
                    val id = project.getLong("id")
                    if (projectIds.contains(id)) {
                        // Iterates the "configurations" array that ProjectWriter writes; the
                        // configuration ids there are the values of the export-time counter.
                        for (configuration in project.firstChild("configurations").asArray()) {
                            val row = LinkedHashMap<Int, Any?>()
                            row[0] = configuration.getLong("id")
                            row[1] = id
                            output.add(row)
                        }
                    }
                }
            }

            override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
                cursor.long(0, input[0])
                cursor.long(1, input[1])
            }
        }
    }

    /**
     * One single-column row per project, holding its id; hubMode is not read.
     */
    override fun observeProjects(hubMode: Boolean): DbCursor =
        object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectProvider)) {
                    val row = LinkedHashMap<Int, Any?>()
                    row[0] = project.getLong("id")
                    output.add(row)
                }
            }

            override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
                cursor.long(0, input[0])
            }
        }

    /**
     * hasProjects below returns false even when the json holds projects.
     */
    override fun observeAllProjects(): DbCursor = EmptyRows()

    override fun hasProjects(): Boolean = false

    companion object {
        /**
         * Reads the reader through ReaderHolder's provider property; getOrElse returns an empty
         * list when the json has no "project" child, so the cursors yield no rows instead of
         * failing.
         */
        private fun projectsOf(provider: JsonProjectProvider): List<JsonNode> =
            provider.provider.json.childrenByName.getOrElse("project") { emptyList() }
    }
}
