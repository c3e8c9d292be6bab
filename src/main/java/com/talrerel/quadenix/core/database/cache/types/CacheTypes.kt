/*
 * Ties each table kind to its cache manager type, so callers pass a Kind to CacheRegistry.get.
 */
package com.talrerel.quadenix.core.database.cache.types

import app.cache.manager.CacheManager

/**
 * The catalog cache tables the SDK's helpers read through [com.talrerel.quadenix.core.database.Database.caches].
 */
object CacheTypes {

    /** A table, by the cache manager's type of it. */
    enum class Kind(val type: CacheManager.CacheType) {
        COMPANIES(CacheManager.CacheType.COMPANIES)
    }
}
