/*
 * Emits the part after loading its linked documents of the shade or accessory type. On failure it
 * posts a part-load failure to the model and ends the Single with the error, so onSuccess is never
 * reached. Otherwise it posts the callbacks when asked to, then succeeds with the same part.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.PartAddingData
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * The cache step of adding [basePart] (queued before its load): reads the part's documents from
 * the data layer into the part, then, with [notify], runs [callbacks] on the model's posted
 * context. A failure is reported as a failed part load of [data].
 */
internal class PartCacheLoadSource(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val data: PartAddingData,
    private val basePart: BasePart<*>,
    private val callbacks: List<*>,
    private val notify: Boolean,
) : SingleOnSubscribe<BasePart<*>> {

    override fun subscribe(emitter: SingleEmitter<BasePart<*>>) {
        try {
            // Shade parts read shade documents; every other part type reads accessory documents.
            val type = if (basePart.partType() == ModelType.shade) FileableType.SHADE else FileableType.ACCESSORY
            DataLayer.instance!!.typedLinks().load(type, listOf(basePart))
        } catch (e: Exception) {
            model.post { model.onPartLoadFailed(it, e, data.originalConfig.instanceId(), listOf(basePart), data.chooserItem) }
            // tryOnError leaves a subscriber that is already disposed alone, instead of passing
            // the error to RxJava's global handler.
            emitter.tryOnError(e)
            return
        }
        if (notify) {
            model.post {
                for (callback in callbacks) {
                    @Suppress("UNCHECKED_CAST")
                    when (callback) {
                        is Runnable -> callback.run()
                        is Function0<*> -> callback.invoke()
                    }
                }
            }
        }
        emitter.onSuccess(basePart)
    }
}
