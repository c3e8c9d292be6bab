package app.export.json

import app.cart.store.PreferencesStorage
import app.cart.store.StorageDatabase
import app.cart.store.TagStorage
import app.core.ComponentAccess
import app.data.db.sources.ConfigurationSource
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

    /**
     * Built on the first call to configuration() and reused afterwards.
     */
    private var configurationProvider: ConfigurationStore? = null

    /**
     * Preferences and tags come from the app-wide component, not the json; this fails when no
     * component is set.
     */
    override val preferencesStorage: PreferenceStore
        get() = ComponentAccess.component!!.preferences.storageOf(StorageDatabase.StorageType.PREFERENCES) as PreferencesStorage
    override val tagStorage: TagStore
        get() = ComponentAccess.component!!.preferences.storageOf(StorageDatabase.StorageType.TAGS) as TagStorage

    /**
     * Runs the action right away on the calling thread, with nothing wrapped around it.
     */
    override fun execute(action: () -> Unit) {
        action.invoke()
    }

    override fun configuration(): ConfigurationStore {
        if (configurationProvider == null) {
            configurationProvider = JsonConfigurationProvider(provider)
        }
        return configurationProvider!!
    }

    override val environmentProvider: ProjectStore by lazy {
        JsonProjectProvider(provider)
    }

    override val captureProvider: CaptureStore by lazy {
        JsonCaptureProvider(provider)
    }

}
