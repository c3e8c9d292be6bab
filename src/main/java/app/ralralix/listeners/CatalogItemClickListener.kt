/*
 * Click handler that opens CatalogActivity from the bookmarks fragment's activity, starting at the
 * top-level catalog item that CatalogItem.FACTORY creates for that same activity, whichever view
 * was clicked.
 */
package app.ralralix.listeners

import android.view.View
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogItemClickListener(
    val owner: BookmarksFragment,
    val item: BookmarksFragment.BookmarksViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        CatalogActivity.start(owner.requireActivity(), CatalogItem.FACTORY.createTopLevel(owner.requireActivity()))
    }
}
