/*
 * Wraps a parsed project export and checks its "project_export_version" during construction. Only
 * version 1 passes: higher values throw UnsupportedVersionException and lower values throw
 * ObsoleteVersionException, both import aliases. As a CoreProvider, it takes the SQL registry from
 * the ComponentImpl instance and builds preferences with a JsonDataProvider on this reader.
 */
package app.export.json.version

import app.core.ComponentImpl
import app.exception.ArgumentException as ObsoleteVersionException
import app.exception.InvalidStateException as UnsupportedVersionException
import app.export.json.JsonDataProvider
import app.storage.ConfigurationSource
import app.client.shared.core.datalayer.providers.CoreHost
import app.storage.CoreProvider
import app.text.util.json.JsonNode

class ProjectReader(val json: JsonNode) : CoreProvider {
    /**
     * When getInt returns null, !! throws NullPointerException before the version checks run.
     */
    val version: Int = json.getInt("project_export_version")!!

    init {
        if (version > 1) {
            throw UnsupportedVersionException(
                "Trying to read a project with version $version, " +
                    "highest supported version is 1"
            )
        }
        if (version < 1) {
            throw ObsoleteVersionException(
                "Trying to read a project with version $version, " +
                    "lowest supported version is 1"
            )
        }
    }

    override fun getSqlRegistry(): CoreHost =
        ComponentImpl.instance!!.sqlRegistry

    /**
     * Each call builds a new JsonDataProvider over this reader.
     */
    override fun getPreferences(): ConfigurationSource =
        JsonDataProvider(this)
}
