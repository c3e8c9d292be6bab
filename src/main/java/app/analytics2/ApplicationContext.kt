/*
 * Creates the app's services, including the analytics sink, storage, file and model apps and a
 * cache-clear listener, and has initialize and release hooks.
 */
package app.analytics2

import app.core.Startable
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp

interface ApplicationContext {
    fun createAnalyticsSink(): AnalyticsSink
    fun createFileApp(): FileApp
    fun createStorage(): AppImplementation
    fun initialize()
    fun release()
    fun createModelApp(): ModelApp
    fun createCacheClearListener(): Startable
}
