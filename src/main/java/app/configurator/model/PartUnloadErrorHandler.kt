/*
 * Does the reporting on the model's posted context. onPartUnloadFailed receives a copy of the
 * parts, so clearing the set right after does not empty the list it got; a later error then
 * reports no parts.
 */
package app.configurator.model

import app.configuration.parts.PartRemovingData
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed part removal on the host, then forgets the parts so they are not reported
 * twice.
 */
class PartUnloadErrorHandler(
    private val model: ConfiguratorModel,
    private val removing: PartRemovingData,
    private val parts: MutableSet<BasePart<*>>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        model.post {
            val host = it
            model.onPartUnloadFailed(
                host, throwable, removing.originalConfig.instanceId(), parts.toList(),
                removing.chooserItem, removing.silent
            )
            parts.clear()
        }
    }
}
