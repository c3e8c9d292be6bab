/*
 * Assembles a ConfigurationSource whose configuration, project and capture stores read the
 * ProjectReader's JSON, while preferences and tags come from the app's regular storage through
 * ComponentAccess. Each JSON store is created on first request and reused afterwards.
 */
package app.export.json

import app.cart.store.PreferencesTable as PreferencesStorage
import app.cart.store.StorageDatabase
import app.cart.store.LocalTagRepository as TagStorage
import app.core.ComponentAccess
import app.storage.ConfigurationSource
import app.export.json.version.ProjectReader
import app.export.json.version.ReaderHolder
import app.storage.repo.CaptureStore
import app.storage.repo.ConfigurationStore
import app.storage.repo.PreferenceStore
import app.storage.repo.ProjectStore
import app.storage.repo.TagStore

class JsonDataProvider(
    provider: ProjectReader
) : ReaderHolder(provider), ConfigurationSource {

    private var configurationProvider: ConfigurationStore? = null

    /**
     * Requires ComponentAccess.instance to be set; otherwise the !! throws NullPointerException.
     */
    override fun preferences(): PreferenceStore =
        ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.PREFERENCES) as PreferencesStorage
    override fun tags(): TagStore =
        ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.TAGS) as TagStorage

    /**
     * The action runs directly with no transaction around it, and an exception from it propagates
     * with no rollback.
     */
    override fun runInTransaction(action: () -> Unit) {
        action.invoke()
    }

    override fun configuration(): ConfigurationStore {
        if (configurationProvider == null) {
            configurationProvider = JsonConfigurationProvider(provider)
        }
        return configurationProvider!!
    }

    override fun projects(): ProjectStore = environmentProvider

    val environmentProvider: ProjectStore by lazy {
        JsonProjectProvider(provider)
    }

    override fun environments(): CaptureStore = captureProvider

    val captureProvider: CaptureStore by lazy {
        JsonCaptureProvider(provider)
    }

}
