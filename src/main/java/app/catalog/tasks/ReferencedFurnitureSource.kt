/*
 * Feeds a Flowable with the furniture the owner fetches by the references of a given list. Items
 * are pushed through the emitter during the fetch itself.
 */
package app.catalog.tasks

import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the furniture fetched by references, then completes unless cancelled. */
internal class ReferencedFurnitureSource(
    private val owner: FurnitureLoader,
    private val furnitures: List<Furniture>
) : FlowableOnSubscribe<Furniture> {
  override fun subscribe(e: FlowableEmitter<Furniture>) {
    try {
      owner.fetchByReferences(furnitures.map { it.reference() }, e)
      // If the subscriber cancelled, completion is skipped. Any Exception from the fetch ends the
      // stream through onError instead.
      if (!e.isCancelled) {
        e.onComplete()
      }
    } catch (exception: Exception) {
      e.onError(exception)
    }
  }
}
