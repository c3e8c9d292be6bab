/*
 * Builds accessory chooser entries lazily for a Flowable. On subscription it walks the locations,
 * builds a part instance for each from the selected modifiable, and emits one entry per location
 * before completing. Any exception, including a failed cast, ends the flow through onError instead
 * of being thrown to the subscriber.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserSelection
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits one accessory chooser entry per assembly location of the selected item, in list order;
 * locations left out by the point's filter are emitted hidden.
 */
class AssemblyLocationsSource(
    val owner: ChooserController,
    val locations: List<BaseTarget>,
    val filteredLocations: List<BaseTarget>,
    val assemblyId: Long,
    val configuration: Configuration,
    val selection: ChooserSelection,
) : FlowableOnSubscribe<ChooserEntry> {
    override fun subscribe(emitter: FlowableEmitter<ChooserEntry>) {
        try {
            val modifiable = selection.selectedItem as Modifiable
            for (location in locations) {
                // A cancelled subscriber stops the walk, and onComplete is not sent.
                if (emitter.isCancelled) return
                // Every target must be an AssemblyLocation; any other type throws a
                // ClassCastException, which is reported through onError.
                location as AssemblyLocation
                val instance = PartInstance.from(configuration, modifiable, location)
                // Membership in filteredLocations gives the visibility flag, so a location missing
                // from the filtered list is emitted hidden. The membership test is a linear scan
                // for each location.
                emitter.onNext(
                    ChooserEntry(
                        location.id(), mutableListOf<PartInstance?>(instance),
                        location.name(configuration, selection.accessory),
                        location.guidance(configuration, selection.accessory),
                        location in filteredLocations, true, false
                    )
                )
            }
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
