/*
 * Turns each emitted Category into rows of the host adapter. A category without children becomes
 * one row with no header. Otherwise each child becomes a row, and all of them point to a header
 * built from the parent. Each row whose category has a photo adds one entry to
 * categoriesWithPhotos.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Consumer

class CategoryItemsConsumer<T : Any>(val holder: CategoryLoadSubscription) : Consumer<T> {

    override fun accept(t: T) {
        val category = t as Category
        if (category.categoryChildren().isEmpty()) {
            // The null header marks this row as not belonging to any group.
            holder.items.add(holder.host.adapter!!.CategoryItem(category, null))
            if (category.photo() != null) holder.categoriesWithPhotos.add(true)
        } else {
            // The header is built once per category, so every child row of that category shares
            // the same header instance.
            val header: CategoryAdapter.HeaderItem = holder.host.adapter!!.HeaderItem(category)
            for (child in category.categoryChildren()) {
                holder.items.add(holder.host.adapter!!.CategoryItem(child, header))
                // The check is on each child's photo, so a child adds a flag when it has a photo.
                if (child.photo() != null) holder.categoriesWithPhotos.add(true)
            }
        }
    }
}
