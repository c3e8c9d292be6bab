/*
 * Shows the photos of a PhotoGallery controller as a vertical list of fixed-size tiles. onAttach
 * finds and initialises the controller for the targeted destination, and onCreate builds a
 * PhotoAdapter that reports to that controller. onCreateView then wires the adapter into the
 * recycler before a PhotoAlbumLoader fills it from the holder, and onDetach drops the controller
 * reference.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.PhotoAdapter
import app.ralralix.listeners.FragmentViewAction
import app.search.panel.PhotoGallery
import app.showcase.BaseViewHolder
import app.text.util.PhotoStyle
import app.ui.recycler.RecyclerSetup
import app.visualization.ar.PhotoAlbumLoader
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R

class ToolAlbum : BaseFragment<ToolAlbum.AlbumHolder>() {

    var albumController: PhotoGallery? = null
    var adapter: PhotoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on onAttach having already set albumController, because Android attaches a
        // fragment before calling onCreate. Tiles are fitted centred and decoded at ARGB_8888.
        this.adapter = PhotoAdapter(this, 0f).apply {
            itemSize = resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            photoStyle = PhotoStyle.FIT_CENTER
            quality = Bitmap.Config.ARGB_8888
            listeners.add(albumController!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_album, container, false)
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        runOnView { holder ->
            val setup = RecyclerSetup.createCachingLinear(holder.recycler, this.adapter!!, RecyclerView.VERTICAL)
                .disableItemAnimator()
                .addDecoration(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, holder.context.resources.displayMetrics).toInt()
                )
                .setEmptyView(holder.emptyView)
            // The setup follows this fragment's lifecycle.
            addLifecycleListener(setup)
            // The gallery's photos fill the list once the recycler has its adapter.
            PhotoAlbumLoader(this).invoke(holder)
        }

        return view
    }

    override fun createContentHolder(contentView: View): AlbumHolder = AlbumHolder(contentView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getTargetedController selects which screen supplies the photos. A lookup that returns
        // null makes the cast throw, and init runs again on every attach.
        albumController = getController().findScreen(getTargetedController()) as PhotoGallery
        albumController!!.init()
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }

    class AlbumHolder : BaseViewHolder {

        /**
         * Both fields are filled in onCreate2; reading either one before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var recycler: RecyclerView
        lateinit var emptyView: View

        constructor(itemView: View) : super(itemView)

        override fun onCreate2(source: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView
            emptyView = findView(android.R.id.empty)
        }
    }
}
