package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * The cached structures.
 */
interface StructureSource {
    /**
     * The structure [id], columns in structures table order: _id, catalog_id, reference, name,
     * is_room.
     */
    fun selectStructure(id: Long): DbCursor
}
