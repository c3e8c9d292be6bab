/*
 * Declares the read of product sheet fields by their ids, with an optional catalog id.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached product sheet fields.
 */
interface ProductSheetFieldSource {
    fun selectProductSheetFields(catalogId: Long?, productSheetFieldIds: Collection<Long>): DbCursor
}
