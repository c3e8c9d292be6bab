/*
 * Declares shade category reads by optional id, references and parent, or for a set of shade ids.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached shade categories.
 */
interface ShadeCategorySource {
    fun selectShadeCategories(id: Long?, references: List<String>?, parentId: Long?): DbCursor
    fun selectShadeCategoriesByShadeIds(shadeIds: Collection<Long>): DbCursor
}
