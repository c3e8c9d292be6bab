package app.search.panel

import android.os.Bundle
import app.analytics2.AppController
import app.cart.controller.BaseController
import app.chooser.controller.ConfiguratorHost
import app.showcase.listener.PhotoClickListener
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.quadenix.core.model.objects.server.Photo

/**
 * The configurator's album (ALBUM): the photos of the furniture selected in the 3D view, which the
 * album tool (ToolAlbum) lists and its fullscreen pager (ToolAlbumFullscreen) pages through; a
 * tapped photo of the list opens the pager at that photo.
 */
class PhotoGallery(destination: ScreenHost.Destination) : BaseController(destination), PhotoClickListener {

    /** The photos shown, read again by [init] each time a tool attaches. */
    // Its getter is renamed on the JVM: getPhotos() below is the name ToolAlbumFullscreen calls.
    @get:JvmName("currentPhotos")
    var photos: List<Photo> = emptyList()
        private set

    /** Reads the photos of the configuration selected in the configurator (none when nothing is selected). */
    fun init() {
        val host = AppController.getInterfaceStore() as? ConfiguratorHost
        photos = host?.projectState?.currentState?.singleSelectedConfiguration?.takeIf { it.hasFurniture() }?.furniture()?.albumPhotos() ?: emptyList()
    }

    fun getPhotos(): List<Photo> = photos

    fun isEmpty(): Boolean = photos.isEmpty()

    override fun onPhotoClick(url: String?, position: Int) {
        val activity = baseActivity ?: return
        val tag = uniqueTag("fullscreen")
        if (activity.supportFragmentManager.findFragmentByTag(tag) != null) return
        val fullscreen = ToolAlbumFullscreen().apply {
            arguments = Bundle().also {
                // The pager finds this gallery as its targeted controller.
                BaseFragment.putOpeningArguments(it, BaseFragment.OpeningMode.NORMAL, destination)
                it.putInt("INITIAL_POSITION_KEY", position)
            }
        }
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fullscreen, tag)
            .addToBackStack(tag)
            .commit()
    }

    companion object {
        /** Makes the album screen of the configurator's activity (its ALBUM). */
        @JvmStatic
        fun register() {
            ScreenHost.factories[ScreenHost.Destination.ALBUM] = { destination -> PhotoGallery(destination) }
        }
    }
}
