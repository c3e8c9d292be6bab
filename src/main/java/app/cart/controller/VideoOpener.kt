/*
 * Click listener that starts VideoActivity for the stored URL from the host's context.
 */
package app.cart.controller

import android.view.View
import com.talrerel.quadenix.android.activities.VideoActivity

internal class VideoOpener(
    private val url: String,
    private val host: SettingsController
) : View.OnClickListener {

    override fun onClick(view: View) {
        // canOpenVideo is read on each click, so a click while it is false does nothing.
        host.canOpenVideo.let { opening ->
            if (opening) {
                VideoActivity.start(
                    host.getContext(), url
                )
            }
        }
    }

}
