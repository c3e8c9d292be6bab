/*
 * Records, for each owner id, the target ids its override rows point at, in a cache bounded to 200
 * owners that reset empties. load first gives every requested owner a fresh empty set, replacing
 * any earlier one. It then fills the sets from the location override query and then the zone
 * override query, so one owner's set mixes both kinds of target id.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.data.db.DataLayer
import app.data.db.EntityTask

/**
 * Reads which accessory locations and shade zones the furnitures (or accessories) override, and
 * keeps them by owner id, so the targets loaded later for an owner are known to be overridden.
 */
class TargetOverrideMapper(entity: DataLayer) : EntityTask(entity) {

    /**
     * Ids of the overridden targets, by owner id; holds up to 200 owners.
     */
    private val overrides = LruCache<Long, MutableSet<Long>>(200)

    override fun reset() {
        overrides.clear()
    }

    /**
     * Reads the overrides of the [owners] keys: furnitures when [ofFurnitures], else accessories.
     * Owners without override rows get an empty set.
     */
    fun load(ofFurnitures: Boolean, owners: Map<Long, Collection<*>>) {
        if (owners.isEmpty()) return
        val ownerType = if (ofFurnitures) "furniture" else "accessory"
        val ids = owners.keys
        // Sets are created before the queries so owners without rows end with an empty set, and a
        // reload discards ids recorded earlier.
        for (id in ids) overrides.put(id, LinkedHashSet())
        val host = entity.provider.getSqlRegistry()
        // Both override tables hold _id, object_id (the owner), object_type, target_id, then the
        // overridden texts.
        for (query in listOf(
            { host.locationOverrides().findByNameAndIds(ownerType, ids) },
            { host.zoneOverrides().findByNamedIds(ownerType, ids) },
        )) {
            query().use {
                while (it.moveToNext()) {
                    // Column 1 is the owner and column 3 the target. A row whose owner id has no
                    // set in the cache is skipped by the safe call.
                    overrides[it.getLongOrZero(1)]?.add(it.getLongOrZero(3))
                }
            }
        }
    }
}
