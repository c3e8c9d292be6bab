package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.server.Structure

/**
 * The structures of the catalog cache (structures table), the carcasses the configurations'
 * accessories and shades are placed on.
 */
class StructureData(entity: DataLayer) : EntityTask(entity) {

    /**
     * The structure [id], or null when the cache holds no such row.
     */
    fun structure(id: Long): Structure? =
        entity.provider.getSqlRegistry().structures().selectStructure(id).use {
            if (it.moveToNext()) {
                // The row holds no surface nor shade styles: the structure keeps their defaults.
                Structure(Structure.StructureTempData().apply { this.id = it.getLongOrZero(0) })
            } else {
                null
            }
        }
}
