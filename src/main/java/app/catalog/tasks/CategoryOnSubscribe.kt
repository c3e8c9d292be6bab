/*
 * Emits, as a Maybe, the Category that getCategoryByPosition returns for the furniture's id:
 * success when a category is found, completion when none is, and an error on failure.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.MaybeEmitter
import io.reactivex.rxjava3.core.MaybeOnSubscribe

class CategoryOnSubscribe(
    private val repository: FurnitureLoader,
    private val furniture: Furniture,
) : MaybeOnSubscribe<Category> {
    override fun subscribe(subscriber: MaybeEmitter<Category>) {
        try {
            val category =
                (repository.entity
                    .get(DataLayer.DataType.CATEGORIES) as CategoryRepository)
                    .getCategoryByPosition(furniture.id())
            // If the subscriber was disposed during the lookup, nothing is signalled.
            if (subscriber.isDisposed) return
            if (category != null) {
                subscriber.onSuccess(category)
            } else {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            // Exceptions from the repository lookup or the cast go to onError instead of being
            // thrown.
            subscriber.onError(e)
        }
    }
}
