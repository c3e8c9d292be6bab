/*
 * Maps each upstream item, which must be a Category, to a Maybe holding the list of furniture that
 * observeByCategory produces for it, with a null second argument and the two stored rules.
 */
package app.catalog.tasks

import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

class CategoryAccessoriesMapper(
    private val repository: FurnitureLoader,
    private val accessoryDao: FurnitureLoader.DisplayableRule,
    private val fillMode: FurnitureLoader.RoomRule,
) : Function<Any, MaybeSource<List<Furniture>>> {
    override fun apply(item: Any): MaybeSource<List<Furniture>> {
        // Any other item type fails with ClassCastException.
        val category = item as Category
        return repository.observeByCategory(category, null, accessoryDao, fillMode).toList().toMaybe()
    }
}
