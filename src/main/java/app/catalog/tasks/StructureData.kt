/*
 * Reads single structures from the catalog cache and builds the zones and accessory locations of
 * structures on demand. fill skips structures already built, loads zones and then locations for
 * the rest, and only then flags them as built.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.server.Catalog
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
            // Only the first matching row is used, and only its id column is read.
            if (it.moveToNext()) {
                // The row holds no surface nor shade styles: the structure keeps their defaults.
                Structure(Structure.StructureTempData().apply { this.id = it.getLongOrZero(0) })
            } else {
                null
            }
        }

    /**
     * Loads the zones and accessory locations of the [structures] not built yet, read in
     * [catalog], and marks them built.
     */
    fun fill(structures: List<Structure>, catalog: Catalog) {
        val pending = structures.filter { !it.isConstructionDataReady }
        // With nothing pending, neither loader is called.
        if (pending.isEmpty()) return
        entity.zones().loadZones(pending, catalog)
        entity.locations().loadLocations(pending, catalog)
        // Flags are set only after both loads return, so a loader that throws leaves these
        // structures pending for the next fill.
        pending.forEach { it.setConstructionDataReady() }
    }
}
