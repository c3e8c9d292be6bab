package app.analytics2

import app.core.Startable
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp

/**
 * Gives access to application-wide services, including the analytics sink.
 */
interface ApplicationContext {
    fun analytics(): AnalyticsSink
    fun fileApp(): FileApp
    fun cacheService(): CacheService2
    fun refresh()
    fun clear()
    fun modelApp(): ModelApp
    fun startable(): Startable
}
