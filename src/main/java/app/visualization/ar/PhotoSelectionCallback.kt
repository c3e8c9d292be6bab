/*
 * Notifies the holder's outer listener that the photo changed each time a photo is selected; the
 * photo and index are not used, and nothing happens when there is no listener.
 */
package app.visualization.ar

import app.fragments.callbacks.PhotoListener

class PhotoSelectionCallback(val holder: ArPhotoHolder) : PhotoListener {
    override fun onPhotoSelected(
        photo: String,
        index: Int
    ) {
        holder.outer.listener?.onPhotoChanged()
    }
}
