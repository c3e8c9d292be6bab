/*
 * Reads and writes text preferences in the TABLE table through a PreferenceStore, with one value
 * per Key. getInt parses the text getString returns, so a stored 12 gives 12, while absent or
 * non-numeric text gives the default.
 */
package app.configuration.accessory

import app.data.db.DataLayer
import app.data.db.EntityTask
import app.storage.repo.PreferenceStore

/**
 * The app's own preferences kept in local_database.db (start count, rating pop-up date, selected
 * secondary user), one text value per [Key].
 */
class PreferencesData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Preference keys; the database stores each one by its ordinal, so new keys go at the end.
     */
    enum class Key {
        /**
         * Ordinals run START_COUNT 0, NEXT_RATING_POP_UP_DATE 1, SELECTED_SECONDARY_USER_ID 2;
         * moving a key would change the number it is stored under.
         */
        START_COUNT,
        NEXT_RATING_POP_UP_DATE,
        SELECTED_SECONDARY_USER_ID,
    }

    /**
     * This is a getter, so the store is fetched from the provider on every access rather than
     * held.
     */
    private val store: PreferenceStore
        get() = entity.provider.getPreferences().preferences()

    /**
     * The stored text of [key], or null when it was never set or was cleared.
     */
    fun getString(key: Key): String? =
        store.observePreference(TABLE, key).use { cursor ->
            if (cursor.moveToNext()) cursor.getString(0) else null
        }

    /**
     * The stored value of [key] read as an integer, or [default] when it is absent.
     */
    fun getInt(key: Key, default: Int): Int = getString(key)?.toIntOrNull() ?: default

    /**
     * Stores [value] as text under [key]; null removes the key.
     */
    fun put(key: Key, value: Any?) {
        store.putPreference(TABLE, key, value)
    }

    companion object {
        /**
         * The table every preference lives in.
         */
        const val TABLE = "preferences"
    }
}
