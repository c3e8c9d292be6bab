/*
 * True when the photo button flag is on and photo-is-share is off, so for the same Resources it
 * never passes together with PhotoAsShareInMoreCheck.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.android.optimumvariance.R

object PhotoButtonCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean = ToolbarButtons.contentLazy.getBoolean(resources, R.bool.configurator_button_photo) &&
        !ToolbarButtons.contentLazy.getBoolean(resources, R.bool.configurator_button_photo_is_share)
}
