/*
 * Declares the read of one predefined project by its id.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached predefined projects.
 */
interface PredefinedProjectQueries {
    fun selectPredefinedProject(id: Long): DbCursor
}
