/*
 * Cursor lookups of assembly themes by assembly id, one narrowed by theme id and the
 * current-document flag and sorted, plus removal of unlinked themes.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder

/**
 * Queries on the cached assembly themes.
 */
interface AssemblyThemeDao {
    fun deleteUnlinkedThemes()
    fun selectByAssemblyId(assemblyId: Long): DbCursor
    fun selectThemes(id: Long?, assemblyId: Long, isCurrentDocumentTheme: Boolean, sortingOrder: SortingOrder): DbCursor
}
