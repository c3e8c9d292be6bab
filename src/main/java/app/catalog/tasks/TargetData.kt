/*
 * Loads the shade zones and accessory locations of modifiables against the main catalog, and
 * passes targets that were read to the store's cache so their documents are attached.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.server.BaseTarget

/**
 * The targets of the modifiables: the shade zones and the accessory locations the target loaders
 * read from the catalog cache.
 */
class TargetData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Loads the zones and locations of [modifiables] not built yet, with the main catalog; nothing
     * is loaded before a catalog is downloaded.
     */
    fun load(modifiables: Collection<Modifiable>) {
        // When getCatalog(false) gives null, the method returns here and loads neither zones nor
        // locations.
        val catalog = entity.catalogs().getCatalog(false) ?: return
        entity.zones().loadZones(modifiables, catalog)
        entity.locations().loadLocations(modifiables, catalog)
    }

    /**
     * Attaches their documents to the [targets] just read.
     */
    fun fill(targets: List<BaseTarget>) {
        entity.store().cache(targets)
    }
}
