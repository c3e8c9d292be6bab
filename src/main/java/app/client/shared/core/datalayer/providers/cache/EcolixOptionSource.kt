/*
 * Declares the ecolix option reads for several optionnable ids, and a createRelations step.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached ecolix options.
 */
interface EcolixOptionSource {
    fun createRelations()
    fun queryOptionsFor(optionnableIds: Collection<Long>): DbCursor
}
