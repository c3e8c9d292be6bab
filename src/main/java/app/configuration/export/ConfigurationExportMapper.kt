/*
 * RxJava Function used once for each furniture id. It runs a configuration load request for that
 * id, collects every emitted configuration into a list, and returns a Single of the id paired with
 * that list, which ExportItemMapper then writes.
 */
package app.configuration.export

import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Loads every possibility of one furniture (its id, from [FurnitureIdMapper]) for the
 * possibilities report of [source]: accessories combined, on two levels for a detailed scope.
 */
class ConfigurationExportMapper(val source: ConfigurationsExportSource) :
    Function<Any, SingleSource<Pair<Long, List<Configuration>>>> {
    override fun apply(furnitureId: Any): SingleSource<Pair<Long, List<Configuration>>> {
        // The input must be a Long; any other type fails here with a ClassCastException.
        val id = furnitureId as Long
        return DataLayer.configurationLoader().LoadRequest()
            .load { request ->
                request.configurationId = id
                // A detailed scope turns on level two accessories, so each furniture can give more
                // possibilities.
                request.plusLevel2Accessories = source.scope.isDetailed
            }
            .toList()
            .map { possibilities -> Pair(id, possibilities as List<Configuration>) }
            .onErrorResumeNext { error ->
                // One furniture that fails is reported and counted as having no possibility.
                source.script.recordError(error, false, false)
                Single.just(Pair(id, emptyList()))
            }
    }
}
