/*
 * Handles a single tap by asking the catalog screen found for the fragment's targeted controller
 * to close its album.
 */
package app.quadenix.android.client.ui.fragments.album

import android.view.View
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.activities.fragments.datasheet.FurnitureAlbumFragment

/**
 * A tap on the fullscreen album outside its photos closes it, through the catalog's album
 * controller, so the datasheet that opened it removes it.
 */
class ClickListener(private val fragment: FurnitureAlbumFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A tap after the fragment has been removed does nothing. The screen found must be a
        // CatalogController, or the cast throws ClassCastException.
        if (fragment.isAdded) {
            (fragment.getController().findScreen(fragment.getTargetedController()) as CatalogController)
                .albumController()
                .closeAlbum()
        }
    }
}
