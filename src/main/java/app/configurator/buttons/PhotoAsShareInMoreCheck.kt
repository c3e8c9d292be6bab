/*
 * Predicate that first requires the photo-is-share flag, then compares one of two sources with
 * expected. The shareReplacesDirectSend check on the replaces-direct-send flag picks which source
 * is used.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import com.talrerel.quadenix.android.optimumvariance.R

class PhotoAsShareInMoreCheck(
    private val menu: ToolbarButtons,
	private val context: Context,
	private val expected: Boolean
) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        ToolbarButtons.contentLazy.getBoolean(resources, R.bool.configurator_button_photo_is_share) &&
            if (ToolbarButtons.shareReplacesDirectSend.check(
                        ToolbarButtons.contentLazy,
                        context,
                        R.bool.configurator_button_photo_as_share_replaces_direct_send
                )
            ) {
                // When that check passes, the result follows whether the menu is enabled, the same
                // test DirectSendInMoreCheck applies.
                ToolbarButtons.isMenuEnabled(menu, context) == expected
            } else {
                // Otherwise the photo-as-share-in-more flag decides; for example, with the flag
                // false and expected false, the result is true.
                ToolbarButtons.contentLazy.getBoolean(resources, R.bool.configurator_menu_photo_as_share_in_more) == expected
            }
}
