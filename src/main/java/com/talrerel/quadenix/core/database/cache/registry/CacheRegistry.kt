/*
 * Maps kinds to the cache manager's tables: cacheFor wraps the tags table in a TagCache, and get
 * returns a CacheTypes table as it is.
 */
package com.talrerel.quadenix.core.database.cache.registry

import app.cache.manager.CacheManager
import app.database.tables.TagTable
import com.talrerel.quadenix.core.database.cache.TagCache

/**
 * Hands out the read helpers of the catalog cache tables of [manager], by [Kind].
 */
class CacheRegistry(val manager: CacheManager) {

    /** The read helper of the table of [kind]. */
    fun cacheFor(kind: Kind): Any = when (kind) {
        // Each call builds a new TagCache; the cast throws if the manager's TAGS cache is not a
        // TagTable.
        Kind.TAGS -> TagCache(manager.getCache(CacheManager.CacheType.TAGS) as TagTable)
    }

    /** Tables that have a read helper. */
    enum class Kind {
        TAGS,
    }

    // For VisualizationMainFragment.kt.
    /** The table of [kind] (its cache manager's table). */
    fun get(kind: com.talrerel.quadenix.core.database.cache.types.CacheTypes.Kind): Any = manager.getCache(kind.type)
}
