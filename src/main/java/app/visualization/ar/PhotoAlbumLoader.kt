/*
 * Builds one adapter item per gallery photo, in order and paired with its index, then hands the
 * whole list to the album's adapter.
 */
package app.visualization.ar

import app.cart.PhotoAdapter
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbum

class PhotoAlbumLoader(private val album: ToolAlbum) : (ToolAlbum.AlbumHolder) -> Unit {
    override fun invoke(p: ToolAlbum.AlbumHolder) {
        val gallery = album.albumController!!
        val items = ArrayList<PhotoAdapter.PhotoItem>()

        for ((i, photo) in gallery.photos.withIndex()) {
            items.add(album.adapter!!.createItem(i, photo))
        }

        val adapter = album.adapter!!
        // Submission is posted to the recycler view's queue, so it runs later rather than inside
        // this call.
        adapter.recyclerView.post { adapter.submitItems(items) }
    }
}
