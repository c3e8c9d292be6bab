/*
 * Supplies the app's concrete components to AppComponents: a storage adapter from
 * ConfiguratorDelegate, a file manager that also empties Glide's memory cache, a resource-backed
 * model app and an analytics sink. The public create helpers call the overridable factory methods,
 * so they return the same kinds of objects. initialize runs the base setup first, then sets up
 * Branch and ApiConnection.
 */
package app.configurator

import android.content.Context
import app.analytics2.AnalyticsSink as AnalyticsListener
import app.android.AndroidFileManager
import app.android.AndroidModelApp
import app.android.AppComponents
import app.android.ConfiguratorAdapter
import app.analytics.AnalyticsManager
import api.connection.ApiConnection
import app.analytics2.AppImplementation as StorageManager
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp
import io.branch.referral.Branch

internal class AppComponentFactory(context: Context) : AppComponents(context) {

    /**
     * The application context is used for every component, so no component holds a short-lived
     * Activity context.
     */
    val appContext: Context = context.applicationContext

    fun createModelAppFromResources(): ModelApp {
        return createModelApp()
    }

    override fun createStorage(): StorageManager {
        return createConfiguratorAdapter()
    }

    fun createConfiguratorAdapter(): ConfiguratorAdapter {
        return ConfiguratorDelegate.instance(appContext)
    }

    fun createCachedFileApp(): FileApp {
        return createFileApp()
    }

    override fun createFileApp(): AndroidFileManager {
        return CachedFileApp(appContext)
    }

    /**
     * Every call returns the AnalyticsManager instance and also asks for its service to start, as
     * a side effect of also.
     */
    override fun createAnalyticsSink(): AnalyticsListener {
        return AnalyticsManager.instance(appContext).also { AnalyticsManager.startService(appContext) }
    }

    override fun createModelApp(): AndroidModelApp {
        return AppResources(appContext)
    }

    /**
     * The base setup runs before Branch and ApiConnection are set up.
     */
    override fun initialize() {
        // The caches' databases are opened as AppComponents does it.
        super.initialize()
        Branch.getAutoInstance(appContext)

        ApiConnection.instantiate(appContext)
    }
}
