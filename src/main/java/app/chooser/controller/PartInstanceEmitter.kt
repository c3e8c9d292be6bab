/*
 * Emits one ChooserEntry per assembly location to a Flowable subscriber, indexed from 0 in list
 * order. Each entry carries a PartInstance located from the owner selection's rangeEnd + 1 and
 * rangeStart plus the location's part target, with a compatibility pairing configurationId and the
 * location id. An empty location list, or any exception while building, goes to onError.
 * Cancellation stops the loop and skips onComplete.
 */
package app.chooser.controller

import app.chooser.controller.AssemblyLocationsSource as AssemblyTargetsLoader
import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class PartInstanceEmitter(
        val owner: AssemblyTargetsLoader,
        val assemblyLocations: List<AssemblyLocation>,
        val partTargets: Map<Long, PartInstance.PartTarget?>,
        val configurationId: Long,
        val configuration: Configuration
) : FlowableOnSubscribe<ChooserEntry> {
    override fun subscribe(emitter: FlowableEmitter<ChooserEntry>) {
        try {
            var index = 0L
            //  Generating entries from selected targets.
            require(assemblyLocations.isNotEmpty()) { "No assembly location" }
            loop@ for (e in assemblyLocations) {
                if (emitter.isCancelled) {
                    break@loop
                }

                val targetId = e.id()
                // A location id missing from partTargets yields a one-element list holding null.
                val instance = PartInstance.from(
                        null,
                        PartInstance.PartLocation(
                                owner.selection.rangeEnd + 1,
                                owner.selection.rangeStart,
                                listOf(
                                        partTargets[targetId]
                                )
                        ),
                        PartInstance.PartCompatibility(configurationId, targetId)
                )

                emitter.onNext(
                        ChooserEntry(
                                index, configuration, owner.selection, instance, e,
                                true, true, false
                        )
                )
                index++
            }

            // Do not complete if we have been interrupted.
            if (!emitter.isCancelled) emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
