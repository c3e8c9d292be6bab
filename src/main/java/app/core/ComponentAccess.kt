/*
 * Exposes the cache manager and storage database of the ComponentImpl singleton through a
 * singleton ComponentAccess that createComponent builds on its first call. ComponentImpl.instance
 * must be assigned before that call.
 */
package app.core

import android.app.Application
import app.cache.manager.CacheManager
import app.cart.store.StorageDatabase

/**
 * Accesses App and Module level instances of components.
 */
class ComponentAccess
private constructor() {

    val store: CacheManager

    val preferences: StorageDatabase

    init {
        // Throws NullPointerException if ComponentImpl.instance is still null.
        val componentImpl = ComponentImpl.instance!!
        this.store = componentImpl!!.sqlRegistry
        this.preferences = componentImpl!!.preferences
    }

    companion object {

        @JvmField
        var instance: ComponentAccess? = null

        /**
         * Creates the unique instance of [ComponentAccess].
         */
        fun createComponent(application: Application) {
            if (this.instance == null) {
                this.instance = ComponentAccess()
            }
        }
    }
}
