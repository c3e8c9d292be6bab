package app.storage

import app.client.shared.core.datalayer.providers.CoreHost

/**
 * Gives the data layer its two databases: the catalog cache and the user's local data.
 */
interface CoreProvider {

    /**
     * The catalog cache database.
     */
    fun getSqlRegistry(): CoreHost

    /**
     * The user's local database.
     */
    fun getPreferences(): ConfigurationSource
}
