/*
 * Builds its view in code: a VideoView filling a FrameLayout, plus an optional close button.
 * Playback starts from the path or URL in the arguments as soon as the view is created. The host
 * is looked up on every use rather than stored, with the parent fragment taking precedence over
 * the activity, and calls with no host in reach are skipped. show puts the URL and the closable
 * flag into the arguments before adding the fragment; onClose removes it, then runs the host's
 * close action.
 */
package com.talrerel.quadenix.android.util.videoplayer

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * Plays a video (a file path or a URL) in a fragment laid over a container view of its host. The
 * host, the parent fragment or else the activity, implements [Host] and is told when the player
 * attaches, detaches and when the video ends.
 */
class VideoPlayer : Fragment() {

    /** What a screen showing a [VideoPlayer] is told. */
    interface Host {
        fun onVideoFragmentAttached(player: VideoPlayer)

        fun onVideoFragmentDetached(player: VideoPlayer)

        /** The video played to its end. */
        fun onVideoFinished()

        /** What closing the player also does, or null when nothing more is done. */
        fun getCloseAction(): (() -> Unit)?
    }

    /**
     * Resolved on every access, so it follows the fragment's current parent and activity; it is
     * null when neither implements Host.
     */
    private val host: Host?
        get() = (parentFragment as? Host) ?: (activity as? Host)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host?.onVideoFragmentAttached(this)
    }

    override fun onDetach() {
        host?.onVideoFragmentDetached(this)
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws when the fragment was added without arguments, that is, not through show.
        val args = requireArguments()
        val layout = FrameLayout(inflater.context)
        val video = VideoView(inflater.context)
        layout.addView(
            video,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        )
        // Only a closable player gets its own close button; otherwise its screen closes it.
        if (args.getBoolean(CLOSABLE_KEY)) {
            val close = ImageButton(inflater.context)
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            close.setOnClickListener { onClose() }
            layout.addView(
                close,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
            )
        }
        // The host is resolved when the video ends, not when the listener is set.
        video.setOnCompletionListener { host?.onVideoFinished() }
        video.setVideoPath(args.getString(URL_KEY))
        // Playback begins as soon as the view is built; nothing waits for the fragment to be
        // resumed.
        video.start()
        return layout
    }

    /** Removes the player, then runs its host's close action, if any. */
    fun onClose() {
        // The close action is read before the removal is committed, and it runs only after the
        // commit call has been made.
        val closeAction = host?.getCloseAction()
        parentFragmentManager.beginTransaction().remove(this).commit()
        closeAction?.invoke()
    }

    companion object {
        private const val URL_KEY = "url_key"
        private const val CLOSABLE_KEY = "closable_key"

        /**
         * Shows a player of [url] over [container], which must have an id; [closable] gives it a
         * close button (none when null).
         */
        fun show(fragmentManager: FragmentManager, container: View, url: String, closable: Boolean?) {
            val player = VideoPlayer()
            player.arguments = Bundle().apply {
                putString(URL_KEY, url)
                // A null closable is stored as false, so only an explicit true gives the player a
                // close button.
                putBoolean(CLOSABLE_KEY, closable == true)
            }
            fragmentManager.beginTransaction().add(container.id, player).commit()
        }

        /**
         * The app's introductive video: the video URL of the catalog server's version settings,
         * when the feature is on; null when it is off, not set, or nothing is downloaded yet.
         */
        fun findHomeVideo(context: Context): String? {
            // Each step that yields null ends the lookup: the feature is off, there is no data
            // layer yet, or no version is loaded.
            if (!ModelConfiguration.isIntroductiveVideoEnabled) return null
            val dataLayer = DataLayer.instance ?: return null
            val url = (dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).loadVersion()?.videoUrl
            // An empty URL counts as none, so callers need only a null check.
            return if (url.isNullOrEmpty()) null else url
        }

        /** The home screen's video, as [findHomeVideo]: the name its toolbar uses. */
        fun findVideo(context: Context): String? = findHomeVideo(context)
    }
}
