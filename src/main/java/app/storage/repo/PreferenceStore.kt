package app.storage.repo

import app.configuration.accessory.PreferencesData
import app.data.db.DbCursor

/**
 * Storage for preferences.
 */
interface PreferenceStore {

    /**
     * Puts [value] for [key] of preferences [table].
     */
    fun putPreference(table: String, key: PreferencesData.Key, value: Any?)

    /**
     * Observes [key] of [table].
     */
    fun observePreference(table: String, key: PreferencesData.Key): DbCursor
}
