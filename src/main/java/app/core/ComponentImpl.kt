/*
 * Each instance builds one CacheManager and one StorageDatabase when it is constructed. It exposes
 * them as fields and, through the CoreProvider getters, as CoreHost and ConfigurationSource.
 */
package app.core

import app.cache.manager.CacheManager
import app.cart.store.StorageDatabase
import app.storage.ConfigurationSource
import app.client.shared.core.datalayer.providers.CoreHost
import app.storage.CoreProvider

/**
 * Accesses Application level components.
 */
internal class ComponentImpl(@JvmField val component: Startable?) : CoreProvider {
    @JvmField
    val sqlRegistry = CacheManager()

    @JvmField
    val preferences = StorageDatabase()

    override fun getSqlRegistry(): CoreHost = sqlRegistry

    override fun getPreferences(): ConfigurationSource = preferences

    /**
     * ComponentAccess reads this and fails while it is null.
     */
    companion object {
        /**
         * Singleton instance.
         */
        @JvmField
        var instance: ComponentImpl? = null
    }
}
