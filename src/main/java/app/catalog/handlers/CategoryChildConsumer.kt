/*
 * Turns each emitted CategoryChild into an adapter item appended to the subscriber's shared items
 * list. It also records in the shared hasPrice flag whether any furniture child displays a price.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class CategoryChildConsumer<T : Any>(val subscriber: CategoryChildSubscriber) : Consumer<T> {

    override fun accept(t: T) {
        // The stream must emit only CategoryChild values; anything else throws ClassCastException
        // here.
        val compose = t as CategoryChild
        subscriber.items.add(CatalogCategoryChildFragment.adapter(subscriber.host.outer).createItem(compose))
        // Once one furniture child sets the flag to true, later children skip the check, so the
        // flag never goes back to false.
        if (!subscriber.hasPrice.element && compose.type() == ChildType.FURNITURE) {
            subscriber.hasPrice.element = (compose as Furniture).displayPrice()
        }
    }
}
