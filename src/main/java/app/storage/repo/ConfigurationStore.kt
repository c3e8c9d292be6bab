package app.storage.repo

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Storage for furniture configurations.
 */
interface ConfigurationStore {

    /**
     * Inserts [configuration] and returns its id.
     */
    fun insertConfiguration(configuration: Configuration): Long

    /**
     * Loads the configuration [id].
     */
    fun loadConfiguration(id: Long): DbCursor

    /**
     * Observes the configuration [id].
     */
    fun observeConfiguration(id: Long): DbCursor

    /**
     * Loads the configuration [id].
     */
    fun loadConfigurationById(id: Long): DbCursor

    /**
     * Tells if the configuration [id] exists.
     */
    fun hasConfiguration(id: Long): Boolean

    /**
     * Deletes [configuration].
     */
    fun deleteConfiguration(configuration: Configuration)
}
