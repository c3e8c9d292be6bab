/*
 * Loads the videos of the item whose id is in the VideoListFurnitureKey argument, then either
 * lists them or opens a single one directly. The data is read synchronously from the data layer
 * with all details filled, while adapter updates are posted to the adapter's main handler.
 */
package app.visualization.ar

import app.cart.VideoAdapter
import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolVideos
import com.talrerel.quadenix.core.model.objects.server.Video

class VideoListLoadAction(
    val toolVideos: ToolVideos,
    val videoAdapter: VideoAdapter,
) : (ToolVideos.VideosHolder) -> Unit {
    override fun invoke(holder: ToolVideos.VideosHolder) {

        val videoItems: MutableList<VideoAdapter.VideoItem> = arrayListOf()
        holder.loadingView.showWhenAdapterEmpty(videoAdapter, false)

        val furniture = DataLayer.furnitures()
            .findById(toolVideos.requireArguments().getLong("VideoListFurnitureKey"))
        if (furniture != null) {
            DataLayer.furnitures().fillDetails(
                listOf(furniture),
                LoadOptions.ALL,
            )
            furniture.videos.forEach { video ->
                videoItems.add(videoAdapter.VideoItem(video))
            }
        }

        // With zero or one item the list is cleared and the loading view hidden; an unknown id, or
        // an item with no videos, ends here with nothing shown.
        if (videoItems.size <= 1) {
            videoAdapter.mainHandler.post { videoAdapter.submitItems(emptyList()) }
            holder.loadingView.hide()
            // A single video is played directly instead of being listed
            val firstItem = videoItems.firstOrNull()
            if (firstItem != null) {
                val video = firstItem.content() as Video
                toolVideos.showVideo(video)
            }
        } else {
            videoAdapter.mainHandler.post { videoAdapter.submitItems(videoItems) }
        }
    }
}
