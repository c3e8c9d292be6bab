/*
 * A single callback carrying the tapped Video object, without its position.
 */
package app.showcase.listener

import com.talrerel.quadenix.core.model.objects.server.Video

/**
 * Told when a video of a video list is tapped.
 */
interface VideoClickListener {
    fun onVideoClick(video: Video)
}
