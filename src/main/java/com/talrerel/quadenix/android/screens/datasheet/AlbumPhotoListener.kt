/*
 * Adapts a photo click into AlbumListener.showAlbum, passing the clicked position on.
 */
package com.talrerel.quadenix.android.screens.datasheet

import app.showcase.listener.PhotoClickListener
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumListener

/** A photo of the datasheet's album tab was clicked: the fullscreen album opens at that photo. */
class AlbumPhotoListener(private val listener: AlbumListener) : PhotoClickListener {
    /**
     * url is ignored; the album finds the photo by its position alone.
     */
    override fun onPhotoClick(url: String?, position: Int) {
        listener.showAlbum(position)
    }
}
