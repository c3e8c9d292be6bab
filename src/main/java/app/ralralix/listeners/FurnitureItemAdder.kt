/*
 * RxJava consumer that casts each item to Furniture, wraps it with the bookmarks adapter's
 * createItem, and appends it to the shared list; the adapter must be non-null.
 */
package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureItemAdder<T : Any>(
    val parent: BookmarksFragment,
    val items: MutableList<Any>
) : Consumer<T> {

    override fun accept(item: T) {
        items += parent.adapter!!.createItem(item as Furniture)
    }

}
