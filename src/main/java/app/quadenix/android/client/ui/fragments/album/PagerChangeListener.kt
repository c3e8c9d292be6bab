/*
 * Turns the album's pager to the tapped photo's position while the fragment is added.
 */
package app.quadenix.android.client.ui.fragments.album

import app.showcase.listener.PhotoClickListener
import com.talrerel.quadenix.android.activities.fragments.datasheet.FurnitureAlbumFragment

/**
 * A tap on a photo of the fullscreen album: the pager shows that photo, so a tap on one partly
 * shown beside the current page turns to it.
 */
class PagerChangeListener(
    private val fragment: FurnitureAlbumFragment,
    private val holder: FurnitureAlbumFragment.AlbumViewHolder,
) : PhotoClickListener {
    override fun onPhotoClick(url: String?, position: Int) {
        // Nothing is set when the tapped photo is already the current page or the fragment is
        // gone. Example: on page 2, a tap on photo 3 sets currentItem to 3.
        if (fragment.isAdded && holder.pager.value.currentItem != position) {
            holder.pager.value.currentItem = position
        }
    }
}
