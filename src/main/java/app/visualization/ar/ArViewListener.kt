/*
 * Turns a photo tap into a page change of the fullscreen album's pager; only the tapped position
 * chooses the page.
 */
package app.visualization.ar

import app.showcase.listener.PhotoClickListener
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen

/**
 * A tap on a photo of the configurator's fullscreen album ([ToolAlbumFullscreen]): the pager turns
 * to that photo, so a tap on one partly shown beside the current page brings it forward.
 */
class ArViewListener(private val fragment: ToolAlbumFullscreen) : PhotoClickListener {
    override fun onPhotoClick(url: String?, position: Int) {
        // A tap that arrives after the fragment is detached is dropped.
        if (!fragment.isAdded) return
        fragment.runOnView { holder: ToolAlbumFullscreen.FullscreenHolder ->
            if (holder.pager.currentItem != position) holder.pager.currentItem = position
        }
    }
}
