package app.main.base.android.catalog.listeners

import com.talrerel.quadenix.core.model.objects.server.Category

/**
 * Told when a category of a category list is chosen: the list's screen opens it.
 */
interface CategoryListener {
    /** [category], at [position] in the list, was chosen. */
    fun onCategorySelected(category: Category?, position: Int)
}
