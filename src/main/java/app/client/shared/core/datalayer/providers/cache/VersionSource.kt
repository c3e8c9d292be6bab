/*
 * Exposes one cursor property, schemaQuery, over the cached version.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * The cached catalog version.
 */
interface VersionSource {
    val schemaQuery: DbCursor
}
