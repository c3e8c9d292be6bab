/*
 * Location lookups by fileable type and ids, one also filtered by configuration ids and sorted,
 * plus assembly link lookups; each returns a DbCursor.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder

/**
 * Queries on the cached assembly locations.
 */
interface AssemblyLocationSource {
    fun queryLocations(fileableType: String, fileableIds: Collection<Long>, configurationIds: Collection<Long>, order: SortingOrder ): DbCursor
    fun queryLocationsForFileables(fileableType: String, fileableIds: Collection<Long>): DbCursor
    fun queryAssemblyLinks(assemblyIdCollection: Collection<Long>?): DbCursor
}
