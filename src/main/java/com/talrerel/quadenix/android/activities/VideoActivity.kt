/*
 * Full-screen host for VideoPlayer that plays the URL passed in the intent. start adds the URL and
 * fades in, and onCreate shows the player on the background view. When the video finishes or back
 * is pressed, the same path passes a fixed key to DownloadStateStore and closes with a fade.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.common.android.ui.data.DownloadStateStore
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer

class VideoActivity : AppCompatActivity(), VideoPlayer.Host {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)
        // Without a URL no player is shown and only the layout appears.
        if (intent.getStringExtra("url_key") != null) {
            VideoPlayer.show(
                supportFragmentManager,
                findViewById<View>(R.id.video_background),
                intent.getStringExtra("url_key")!!,
                null
            )
        }
    }

    override fun onVideoFragmentAttached(player: VideoPlayer) = Unit
    override fun onVideoFinished() {
        DownloadStateStore.process(this, "HOME_SCREEN_VIDEO_ID")
        finish()
        // Called after finish, so the fade applies to the closing transition, matching the one in
        // start.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onVideoFragmentDetached(player: VideoPlayer) = Unit
    override fun getCloseAction() = null
    /**
     * Back runs the finish path, so pressing back stores the same state as a completed video.
     */
    override fun onBackPressed() = onVideoFinished()

    companion object {
        @JvmStatic
        fun start(activity: Activity, url: String?) {
            val intent = Intent(activity, VideoActivity::class.java)
            // A null URL adds no extra, which makes onCreate skip the player.
            if (url != null) {
                intent.putExtra("url_key", url)
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
