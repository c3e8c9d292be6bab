/*
 * Declares the read of one price configuration by its id.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached price configurations.
 */
interface PriceConfigurationSource {
    fun findById(id: Long): DbCursor
}
