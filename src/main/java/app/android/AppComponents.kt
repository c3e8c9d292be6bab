/*
 * Supplies the SDK with Android-backed components. Each create call builds a new storage, file
 * manager, model app, cache-clear listener or no-op analytics sink from the held context.
 * initialize sets up the catalog cache and the local database singletons.
 */
package app.android

import android.content.Context
import app.analytics2.ApplicationContext
import app.cache.sqlite.CatalogCache
import app.cache.sqlite.LocalDatabase
import app.core.Startable

/**
 * Factories used to give Android components to the SDK (Storage, FileManager, etc.)
 */
open class AppComponents(private val context: Context) : ApplicationContext {

    override fun createStorage(): app.analytics2.AppImplementation = ConfiguratorAdapter(context)
    override fun createFileApp() = AndroidFileManager(context)
    override fun createModelApp(): AndroidModelApp = app.configurator.AppResources(context)

    override fun createCacheClearListener(): Startable = CacheClearListener()
    override fun createAnalyticsSink(): app.analytics2.AnalyticsSink = NoOpListener()

    override fun initialize() {
        // Only the first call creates each singleton, using the application context. Later calls
        // keep the existing instances.
        if (CatalogCache.instance == null) CatalogCache.initInstance(context.applicationContext)
        if (LocalDatabase.instance == null) LocalDatabase.initInstance(context.applicationContext)
    }

    override fun release() = Unit
}
