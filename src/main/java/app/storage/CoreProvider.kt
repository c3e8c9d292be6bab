package app.storage

import app.client.shared.core.datalayer.providers.CoreHost

/**
 * Gives the data layer its databases; here the catalog cache.
 */
interface CoreProvider {

    /**
     * The catalog cache database.
     */
    fun getSqlRegistry(): CoreHost
}
