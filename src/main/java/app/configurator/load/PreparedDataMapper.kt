/*
 * Sits in an Rx chain between preparing the parts and using them. It waits for PartDataLoader to
 * fetch the entities of the model selection, then emits the same pair unchanged; a failed download
 * fails the Single instead.
 */
package app.configurator.load

import app.configuration.parts.ModelSelection
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Rx step of a part load: downloads the files the parts' models still miss, then hands on the
 * parts with their models, as they came.
 */
internal class PreparedDataMapper(private val tracker: PartDataLoader.ProgressTracker) :
    Function<Pair2<List<BasePart<*>>, ModelSelection>, Single<Pair2<List<BasePart<*>>, ModelSelection>>> {

    override fun apply(prepared: Pair2<List<BasePart<*>>, ModelSelection>): Single<Pair2<List<BasePart<*>>, ModelSelection>> =
        PartDataLoader.download(prepared.second.entities, tracker).toSingleDefault(prepared)
}
