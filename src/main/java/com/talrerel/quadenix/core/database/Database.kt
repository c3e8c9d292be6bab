/*
 * Gives the SDK's helpers a handle on the catalog cache through a registry, built from the data
 * layer's SQL registry.
 */
package com.talrerel.quadenix.core.database

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import com.talrerel.quadenix.core.database.cache.registry.CacheRegistry

/**
 * The catalog cache database as the SDK's helpers reach it: its table caches, through
 * [caches]. It is the cache manager of the app-wide [DataLayer].
 */
class Database(val caches: CacheRegistry) {

    companion object {
        /**
         * The database of the app-wide data layer; null until the SDK has set the layer.
         */
        @JvmStatic
        val instance: Database?
            get() = DataLayer.instance?.let { Database(CacheRegistry(it.provider.getSqlRegistry() as CacheManager)) }
    }
}
