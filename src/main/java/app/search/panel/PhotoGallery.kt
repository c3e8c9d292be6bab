/*
 * Controller of the album screen. init reads the photos of the furniture selected in the
 * configurator host, and the list and fullscreen tools read them back. Every gallery bound to an
 * activity sits in a shared companion set, so refreshAll can reach them all from anywhere. When
 * the selected furniture changes, refresh rebuilds every added ToolAlbum that points at this
 * gallery. A tapped photo opens a fullscreen pager over the activity and adds it to the back
 * stack.
 */
package app.search.panel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import app.activities.base.BaseActivity
import app.analytics2.AppController
import app.cart.controller.BaseController
import app.chooser.controller.ConfiguratorHost
import app.showcase.listener.PhotoClickListener
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbum
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.quadenix.core.model.objects.server.Photo

/**
 * The configurator's album (ALBUM): the photos of the furniture selected in the 3D view, which the
 * album tool (ToolAlbum) lists and its fullscreen pager (ToolAlbumFullscreen) pages through; a
 * tapped photo of the list opens the pager at that photo.
 */
class PhotoGallery(destination: ScreenHost.Destination) : BaseController(destination), PhotoClickListener {

    /** The photos shown, read again by [init] each time a tool attaches and on [refresh]. */
    // Its getter is renamed on the JVM: getPhotos() below is the name ToolAlbumFullscreen calls.
    @get:JvmName("currentPhotos")
    var photos: List<Photo> = emptyList()
        /**
         * Only init writes this list, so it changes only when init or refresh runs.
         */
        private set

    /** Reads the photos of the configuration selected in the configurator (none when nothing is selected). */
    fun init() {
        // If the interface store is not a ConfiguratorHost, the safe cast gives null. Every later
        // step then falls through to no furniture and an empty list.
        val host = AppController.getInterfaceStore() as? ConfiguratorHost
        // Photos come only from singleSelectedConfiguration, and only when hasFurniture() holds;
        // in any other case furniture is null.
        val furniture = host?.projectState?.currentState?.singleSelectedConfiguration?.takeIf { it.hasFurniture() }?.furniture()
        // The id is kept so that refresh can tell whether the selection moved to other furniture.
        furnitureId = furniture?.id()
        photos = furniture?.albumPhotos() ?: emptyList()
    }

    /** The furniture whose photos are shown; null when none is selected. */
    private var furnitureId: Long? = null

    /**
     * Exposes the same list as photos, under the JVM name getPhotos.
     */
    fun getPhotos(): List<Photo> = photos

    override fun bind2(activity: BaseActivity) {
        super.bind2(activity)
        // Added on bind and removed in unbind before super runs, so the shared set holds only
        // galleries that have an activity. refreshAll relies on this.
        bound.add(this)
    }

    override fun unbind() {
        bound.remove(this)
        super.unbind()
    }

    /**
     * Reads the photos again; when the selected furniture changed, the album tools showing them
     * rebuild their views (their loader fills the list from [photos] when the view is made).
     */
    fun refresh() {
        val before = furnitureId
        init()
        // Ids are compared, not photo lists. With the same furniture, init still replaces photos
        // but the views are not rebuilt. Example: the id goes from 7 to null, the ids differ, and
        // the albums rebuild as empty.
        if (furnitureId == before) return
        // With no activity bound there is no fragment manager to search, so only the photos are
        // updated.
        val activity = baseActivity ?: return
        albums(activity.supportFragmentManager).forEach {
            // Detaching and then attaching the same fragment recreates its view, so its loader
            // reads the new photos. commitAllowingStateLoss lets this run even after the
            // activity's state was saved.
            it.parentFragmentManager.beginTransaction().detach(it).attach(it).commitAllowingStateLoss()
        }
    }

    /**
     * Walks the fragment tree depth first through each added fragment's child manager. It collects
     * only ToolAlbum fragments whose albumController is this very instance, compared by identity.
     */
    private fun albums(fm: FragmentManager): List<ToolAlbum> =
        fm.fragments.filter { it.isAdded }.flatMap { fragment ->
            (if (fragment is ToolAlbum && fragment.albumController === this) listOf(fragment) else emptyList()) +
                albums(fragment.childFragmentManager)
        }

    /**
     * True when init found no furniture or when that furniture's album is empty.
     */
    fun isEmpty(): Boolean = photos.isEmpty()

    override fun onPhotoClick(url: String?, position: Int) {
        val activity = baseActivity ?: return
        val tag = uniqueTag("fullscreen")
        // The tag is unique to this gallery, and the early return stops a second tap from stacking
        // another pager while one is already in the manager.
        if (activity.supportFragmentManager.findFragmentByTag(tag) != null) return
        val fullscreen = ToolAlbumFullscreen().apply {
            arguments = Bundle().also {
                // The pager finds this gallery as its targeted controller.
                BaseFragment.putOpeningArguments(it, BaseFragment.OpeningMode.NORMAL, destination)
                // The tapped position goes to the pager under this key, as its starting page.
                it.putInt("INITIAL_POSITION_KEY", position)
            }
        }
        // Adding over android.R.id.content covers the whole activity, and the back stack entry
        // lets Back remove the pager and return to the list.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fullscreen, tag)
            .addToBackStack(tag)
            .commit()
    }

    companion object {
        /** The galleries bound to an activity, which [refreshAll] refreshes. */
        private val bound = mutableSetOf<PhotoGallery>()

        /** Refreshes every bound gallery on the main thread (the configurator's refreshAlbum). */
        @JvmStatic
        fun refreshAll() {
            // Posting to the main looper lets refreshAll be called from any thread. The set is
            // copied first, so changes to it during the loop cannot disturb the iteration.
            Handler(Looper.getMainLooper()).post { bound.toList().forEach { it.refresh() } }
        }

        /** Makes the album screen of the configurator's activity (its ALBUM). */
        @JvmStatic
        fun register() {
            // Until this runs, factories has no entry for ALBUM, so that destination has no
            // screen.
            ScreenHost.factories[ScreenHost.Destination.ALBUM] = { destination -> PhotoGallery(destination) }
        }
    }
}
