/*
 * Declares the category reads of the local cache: selectCategories takes every filter at once,
 * most of them nullable, and selectSubcategories reads a parent's children.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.server.Catalog

/**
 * Queries on the cached categories.
 */
interface CategorySource {
    fun selectCategories(id: Long?, reference: String?, catalog: Catalog?, parentId: Long?, furnitureId: Long?, mainCategory: Boolean): DbCursor
    fun selectSubcategories(parentId: Long): DbCursor
}
