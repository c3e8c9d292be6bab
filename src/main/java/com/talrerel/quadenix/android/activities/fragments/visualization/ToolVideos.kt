/*
 * Lists videos in a grid and plays a chosen one in a VideoPlayer child fragment. onCreate builds
 * the VideoAdapter presenter, onCreateView wires it into the recycler through RecyclerSetup, and
 * onStart runs a VideoListLoadAction on the view each time the fragment starts. When the presenter
 * calls showVideo, the fragment asks VideoPlayer to show the URL in the holder's container. The
 * attach and detach callbacks then store or clear the player. playerRequested covers the gap
 * between that request and the attach callback, so a second tap does not open a second player.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.configurator.presenter.ToolboxView
import app.cart.VideoAdapter
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import app.main.module.ui.presentation.views.VideoListener
import app.visualization.ar.ConfiguratorCloseTitle
import app.visualization.ar.VideoListLoadAction
import app.main.module.utils.kotlin.extensions.delegates.lazy.views.fastLazy
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.quadenix.core.model.objects.server.Video

class ToolVideos : BaseFragment<ToolVideos.VideosHolder>(), VideoListener, ItemAdapter.DataListener, VideoPlayer.Host {
    var presenter: VideoAdapter? = null
    /**
     * True from the show request until the player attaches or detaches. While it is true,
     * showVideo ignores any further videos.
     */
    var playerRequested = false
    var toolboxEnabled = false
    /**
     * Set only through the attach callback. While it is non-null, a back press closes the player
     * instead of leaving the fragment.
     */
    var player: VideoPlayer? = null

    override fun onVideoFragmentAttached(player: VideoPlayer) {
        this.player = player
        playerRequested = false
    }

    override fun onVideoFragmentDetached(player: VideoPlayer) {
        this.player = null
        playerRequested = false
    }

    override fun onBackPressed(): Boolean {
        player?.let {
            it.onClose()
            // The back press is consumed while a player is open. Returning false leaves it
            // unhandled here.
            return true
        }
        return false
    }

    /**
     * With toolboxEnabled, the close action switches the toolbox to NO_TOOLBOX. Otherwise the
     * method returns null.
     */
    override fun getCloseAction(): (() -> Unit)? = if (toolboxEnabled) {
        { AppController.interfaceStore.toolbox().setMode(ToolboxView.ToolboxMode.NO_TOOLBOX) }
    } else {
        null
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Created here, not in onCreateView, because onCreateView dereferences presenter with !!
        // and onStart loads into it.
        presenter = VideoAdapter(this).also { it.listener = this }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val view = inflateView(inflater, container, state, R.layout.fragment_videos)
        withContentHolder<VideosHolder> {
            toolbar.setTitle(zzds.d0(this, R.string.videos_title), false)
            toolbar.setImageVisible(bottomMenuUi, false)

            recycler.setHasFixedSize(true)
            val videoAdapter = presenter!!
            val manager = GridLayoutManager(
                recycler.context,
                1,
                1,
                false
            )
            val recyclerSetup = RecyclerSetup()
            recyclerSetup.recyclerView = recycler
            recyclerSetup.adapter = videoAdapter
            recyclerSetup.layoutManager = manager
            recyclerSetup.setEmptyView(emptyText)
            // Replaces the span count of 1 given to the manager: three columns on tablets, one
            // otherwise.
            recyclerSetup.setSpanCount(if (isTablet) 3 else 1)
            recyclerSetup.addDecoration(resources.getDimensionPixelOffset(R.dimen.video_recyclers_itemsmargin))
            recyclerSetup.setDataListener(this@ToolVideos)
            addLifecycleListener(recyclerSetup)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the fragment runs the load action through the
        // presenter again.
        presenter?.let { safePresenter -> runOnView(VideoListLoadAction(this, safePresenter)) }
    }

    override fun onVideoFinished() = Unit
    override fun showLoadingState() {
        withContentHolder<VideosHolder> {
            loadingView.hideDelayed()
        }
    }

    override fun showVideo(video: Video) = withContentHolder<VideosHolder> {
        // A video with no path or URL is ignored.
        video.videoPathOrUrl()?.let { url ->
            if (!playerRequested && player == null) {
                playerRequested = true
                // The player is placed in the holder's container through the child fragment
                // manager, so it belongs to this fragment.
                VideoPlayer.show(childFragmentManager, container, url, true)
            }
        }
    }

    override fun createContentHolder(view: View): VideosHolder = VideosHolder(view)

    class VideosHolder(view: View) : BaseViewHolder(view) {
        val toolbar by fastLazy { ConfiguratorCloseTitle(findView(R.id.fragment_videos_title)) }
        val recycler by fastLazy { findView(R.id.recycler) as RecyclerView }
        val emptyText by fastLazy { findView(android.R.id.empty) as TalrerelTextView }
        val container by fastLazy { findView(R.id.fragment_videos_container) as TalrerelFrameLayout }
        // Assigned in onCreate2. Touching it before then throws
        // UninitializedPropertyAccessException.
        lateinit var loadingView: FadeAnimationHelper

        override fun onCreate2(savedInstanceState: Bundle?) {
            val loadingText: CharSequence = zzds.d0(this, R.string.loading)
            loadingView = FadeAnimationHelper(view.findViewById(R.id.item_loading_layout))
                .also { (it.target.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText }
            emptyText.text = zzds.d0(this, R.string.sentence_empty_generic)
            // The toolbar wrapper's onCreate2 and onDestroy2 are called from the holder's own.
            toolbar.onCreate2(savedInstanceState)
        }

        override fun onDestroy2() {
            toolbar.onDestroy2()
        }
    }
}
