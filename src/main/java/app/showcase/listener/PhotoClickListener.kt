/*
 * The url may be null; position indexes the list or pager.
 */
package app.showcase.listener

/**
 * Told when a photo of a photo list or pager is tapped: its address and its position.
 */
interface PhotoClickListener {
    fun onPhotoClick(url: String?, position: Int)
}
