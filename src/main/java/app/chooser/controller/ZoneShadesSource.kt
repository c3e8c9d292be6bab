/*
 * Builds the shade chooser entries for a selection lazily, as a Flowable source. Each zone yields
 * one entry holding the part instance made from the configuration, the selected item and that
 * zone, and the entry's flag comes from membership in filteredZones. Any exception ends the stream
 * with onError; otherwise the stream completes after the last zone.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserSelection
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits one shade chooser entry per zone of the selected item, in list order; zones left out by
 * the point's filter are emitted hidden.
 */
class ZoneShadesSource(
    val owner: ChooserController,
    val zones: List<BaseTarget>,
    val filteredZones: List<BaseTarget>,
    val dressingId: Long,
    val configuration: Configuration,
    val selection: ChooserSelection,
) : FlowableOnSubscribe<ChooserEntry> {
    override fun subscribe(emitter: FlowableEmitter<ChooserEntry>) {
        try {
            // A selected item that is not Modifiable throws here and reaches the subscriber as an
            // error before any entry is emitted.
            val modifiable = selection.selectedItem as Modifiable
            for (zone in zones) {
                // The source stops without completing once the subscriber cancels.
                if (emitter.isCancelled) return
                zone as Zone
                val instance = PartInstance.from(configuration, modifiable, zone)
                emitter.onNext(
                    ChooserEntry(
                        zone.id(), mutableListOf<PartInstance?>(instance),
                        zone.name(configuration, selection.accessory),
                        zone.guidance(configuration, selection.accessory),
                        zone in filteredZones, true, false
                    )
                )
            }
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
