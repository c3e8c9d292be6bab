/*
 * Shows the PhotoGallery's photos one per page in a full-screen pager, opened at a position passed
 * in the arguments. onAttach looks up and initialises the gallery controller, and onCreateView
 * builds a new pager adapter from the gallery's photos. Taps on the background and on the close
 * button go to SelectionClickListener instances that are told apart by the numbers 0 and 1, and
 * pager events go to an ArViewListener. onDetach clears the controller reference.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import app.cart.PhotoPagerAdapter
import app.ralralix.listeners.FragmentViewAction
import app.search.panel.PhotoGallery
import app.showcase.BaseViewHolder
import app.text.util.PhotoStyle
import app.visualization.ar.ArViewListener
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import unnamed.SelectionClickListener

class ToolAlbumFullscreen : BaseFragment<ToolAlbumFullscreen.FullscreenHolder>() {

    var albumController: PhotoGallery? = null
    private var pagerAdapter: PhotoPagerAdapter? = null

    /**
     * False when no controller is attached, so a detached fragment never reports an empty gallery.
     */
    val isGalleryEmpty: Boolean get() = albumController != null && albumController!!.isEmpty()

    override fun createContentHolder(contentView: View): FullscreenHolder = FullscreenHolder(contentView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_fullscreen_album, container, false)
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        runOnView { holder ->
            holder.itemView.setOnClickListener(SelectionClickListener(0, this))
            holder.closeButton.setOnClickListener(SelectionClickListener(1, this))
            // A new adapter is created every time the view is created. It loads the gallery's
            // photos, or an empty list when no controller is attached, with selection turned off.
            this.pagerAdapter = PhotoPagerAdapter().apply {
                setPhotoStyle(PhotoStyle.FIT_CENTER)
                setQuality(Bitmap.Config.ARGB_8888)
                setSelectionEnabled(false)
                clearPhotos()
                addPhotos(albumController?.getPhotos() ?: emptyList())
                listeners.add(ArViewListener(this@ToolAlbumFullscreen))
            }
            holder.pager.adapter = this.pagerAdapter
            // The pager already starts on page 0, so it is moved only for a non-zero position, and
            // a missing key counts as 0. For example, a position of 2 opens the pager on the third
            // photo.
            val initialPosition = getArguments()!!.getInt("INITIAL_POSITION_KEY", 0)
            if (initialPosition != 0) holder.pager.currentItem = initialPosition
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is the same lookup as in the list album: the targeted screen is cast to
        // PhotoGallery and initialised on each attach.
        albumController = getController().findScreen(getTargetedController()) as PhotoGallery
        albumController!!.init()
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }

    class FullscreenHolder : BaseViewHolder {
        /**
         * Both views are assigned in onCreate2; reading either one before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var pager: InnersenseViewPager
        lateinit var closeButton: TalrerelButton

        constructor(itemView: View) : super(itemView) {}
        override fun onCreate2(source: Bundle?) {
            pager = findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
            closeButton = findView(R.id.fragment_fullscreen_album_close) as TalrerelButton
            // Forces the close button to be visible, whatever visibility the layout gives it.
            closeButton.visibility = View.VISIBLE
        }
    }
}
