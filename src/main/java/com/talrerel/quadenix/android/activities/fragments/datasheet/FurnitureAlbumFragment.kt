/*
 * Shows the photos of a furniture album full screen in a swipeable pager. onAttach gets the album
 * controller from the targeted CatalogController and subscribes to album changes. onCreateView
 * builds the pager adapter from the controller's current photos and opens it at an optional
 * starting position. Because onCreateView uses albumController!!, the fragment must be attached
 * before its view is created. onAlbumChanged later reloads the adapter, and onDetach unsubscribes.
 */
package com.talrerel.quadenix.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import app.cart.PhotoPagerAdapter
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumController
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumListener
import app.search.panel.catalog.CatalogController
import app.quadenix.android.client.ui.fragments.album.ClickListener
import app.quadenix.android.client.ui.fragments.album.PagerChangeListener
import app.showcase.BaseViewHolder
import app.text.util.PhotoStyle
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R

class FurnitureAlbumFragment :
    BaseFragment<FurnitureAlbumFragment.AlbumViewHolder>(),
    AlbumListener {

    private var photoAdapter: PhotoPagerAdapter? = null

    private var albumController: AlbumController? = null

    /**
     * Does nothing until both the adapter and the controller exist. When the new state has no
     * photos, the adapter keeps whatever photos it was already showing.
     */
    override fun onAlbumChanged() {
        photoAdapter?.let { adapter ->
            albumController?.let { controller ->
                if (controller.state()?.hasPhotos() == true) {
                    // Clears the adapter before adding so the reload replaces the photos instead
                    // of appending to them.
                    adapter.clearPhotos()
                    adapter.addPhotos(albumController!!.state().configuration!!.furniture().albumPhotos())
                }
            }
        }
    }

    override fun createContentHolder(view: View): AlbumViewHolder = AlbumViewHolder(view)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_fullscreen_album)
        withContentHolder<AlbumViewHolder> {
            view.setOnClickListener(ClickListener(this@FurnitureAlbumFragment))

            val newPhotoAdapter = PhotoPagerAdapter()
            // Full-screen viewing settings: fit-centered, full ARGB_8888 quality, and no
            // selection.
            newPhotoAdapter.setPhotoStyle(PhotoStyle.FIT_CENTER)
            newPhotoAdapter.setQuality(Bitmap.Config.ARGB_8888)
            newPhotoAdapter.setSelectionEnabled(false)
            newPhotoAdapter.notifyDataSetChanged()

            // The state is read here with !!, so a missing controller or configuration throws an
            // exception instead of showing an empty pager.
            if (albumController!!.state().hasPhotos()) {
                newPhotoAdapter.addPhotos(albumController!!.state().configuration!!.furniture().albumPhotos())
            }
            // The listener gets both the fragment and the view holder, so page changes can be
            // handled with access to the pager.
            newPhotoAdapter.listeners.add(PagerChangeListener(this@FurnitureAlbumFragment, this))
            pager.value.setAdapter(newPhotoAdapter)
            photoAdapter = newPhotoAdapter
            // Requires arguments to be set, even though the position key itself is optional and
            // defaults to 0.
            val arguments = this@FurnitureAlbumFragment.arguments!!
            val initialPosition = arguments
                .getInt("INITIAL_POSITION_KEY", 0)
            // Position 0 is already the pager's default page, so the pager only moves for a
            // non-zero index, such as 2 opening on the third photo.
            if (initialPosition != 0) {
                pager.value.setCurrentItem(initialPosition)
            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes the targeted screen is a CatalogController, and the album controller
        // comes from that screen.
        albumController = (getController().findScreen(getTargetedController()) as CatalogController).albumController()
        albumController!!.addListener(this)
    }

    override fun onDetach() {
        // Only unregisters if onAttach set a controller, and then clears it.
        if (albumController != null) {
            albumController!!.removeListener(this)
            albumController = null
        }
        super.onDetach()
    }

    class AlbumViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * The view lookup is deferred until the first time pager.value is read.
         */
        val pager: Lazy<InnersenseViewPager> = lazy {
            findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
        }
    }
}
