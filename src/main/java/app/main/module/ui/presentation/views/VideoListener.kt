/*
 * A screen contract for a video list that is also the list's click listener. Each click is routed
 * straight to showVideo, so implementors only write showVideo and showLoadingState.
 */
package app.main.module.ui.presentation.views

import app.showcase.listener.VideoClickListener
import com.talrerel.quadenix.core.model.objects.server.Video

/**
 * A screen listing videos (the configurator's videos tool): it shows its loading state while the
 * list loads, and plays the video tapped in its list.
 */
interface VideoListener : VideoClickListener {
    fun showLoadingState()

    fun showVideo(video: Video)

    /** A tapped video is played. */
    override fun onVideoClick(video: Video) = showVideo(video)
}
