package app.catalog.tasks

import app.cache.LruCache
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeDao
import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig

/**
 * The accessory configs worked out from the assembly themes of the catalog cache, kept by
 * assembly id until [reset].
 */
class AssemblyThemeData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Accessory config by assembly id; holds up to 100.
     */
    val cache = LruCache<Long, AccessoryConfig>(100)

    override fun reset() {
        cache.clear()
    }

    /**
     * The cached assembly themes.
     */
    fun dataLayer(): AssemblyThemeDao = entity.provider.getSqlRegistry().assemblyThemes()
}
