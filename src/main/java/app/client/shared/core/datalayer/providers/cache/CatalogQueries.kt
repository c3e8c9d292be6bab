/*
 * Declares the catalog reads of the local cache: queryCatalogs filters by id or by a foreign key
 * pair, selectConfigurationsByCatalog reads one catalog's configurations, and both may return a
 * null cursor.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import app.text.util.Pair2

/**
 * Queries on the cached catalogs.
 */
interface CatalogQueries {
    /**
     * Catalog rows: the one with [catalogId] when given, those linked through [foreignKey] when
     * given, else all of them.
     */
    fun queryCatalogs(catalogId: Long?, foreignKey: Pair2<CatalogForeignKeyType?, Long?>?): DbCursor?

    fun selectConfigurationsByCatalog(catalogId: Long): DbCursor?

    /**
     * Tables whose key can narrow a catalog query.
     */
    enum class CatalogForeignKeyType {
        CATEGORY_ID
    }
}
