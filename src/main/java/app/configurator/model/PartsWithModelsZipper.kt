/*
 * Joins two results, the parts of a part load and the ModelSelection built for them, into one
 * Pair2, as the BiFunction that RxJava operators merging two sources call.
 */
package app.configurator.model

import app.configuration.parts.ModelSelection
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Pairs the parts of a part load with the 3D entries built for them.
 */
internal object PartsWithModelsZipper :
    BiFunction<List<BasePart<*>>, ModelSelection, Pair2<List<BasePart<*>>, ModelSelection>> {
    /**
     * Both inputs are kept as given, parts first; nothing is filtered or checked, so an empty
     * parts list passes through unchanged.
     */
    override fun apply(parts: List<BasePart<*>>, models: ModelSelection): Pair2<List<BasePart<*>>, ModelSelection> =
        Pair2(parts, models)
}
