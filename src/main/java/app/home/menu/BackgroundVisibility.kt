/*
 * Switches the home screen between the pager and a default background image, loading the image
 * with Glide when it becomes visible.
 */
package app.home.menu

import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.optimumvariance.R

internal class BackgroundVisibility(private val showDefaultBackground: Boolean) :
    (HomeLayoutViews) -> Unit {
    override fun invoke(views: HomeLayoutViews) {
        // Only do something if we changed the visibility
        if (showDefaultBackground == (views.defaultBackground.visibility == View.GONE)) {
            views.pager.visibility = if (showDefaultBackground) View.GONE else View.VISIBLE
            views.defaultBackground.visibility = if (showDefaultBackground) View.VISIBLE else View.GONE
            if (showDefaultBackground) {
                views.defaultBackground.setBackgroundResource(R.color.background)
                Glide.with(views.defaultBackground.context)
                    .load(R.drawable.default_background_home)
                    .addListener(BackgroundLoadListener(views))
                    .apply(HomeLayoutViews.GLIDE_OPTIONS)
                    .into(views.defaultBackground)
            }
        }
    }
}
