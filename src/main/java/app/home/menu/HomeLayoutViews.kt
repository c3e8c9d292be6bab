/*
 * Looks up the home screen's views once, when built from the inflated layout, and owns the helpers
 * made from them: the furniture popup, the arrows and the menu buttons. These helpers share the
 * HOME_KEY prefix for their saved state and follow the screen's lifecycle: onCreate2 passes the
 * saved Bundle to each one, and onDestroy2 tears each one down. Other code reaches the views
 * through the properties or through accessor functions that return the same objects.
 */
package app.home.menu

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.InnersenseViewPager
import androidx.viewpager.widget.ViewPager
import app.showcase.BaseViewHolder
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.optimumvariance.R
import item.popup.ItemPopup
import item.popup.PopupArrows

/**
 * The views of the home screen (`fragment_home`): the slide pager and its arrows, the default
 * background shown without slides, the photo point's furniture popup, the search button and the
 * two bottom menu buttons with their panels.
 *
 * @param useHorizontalScroll whether the pager shows several narrow pages side by side.
 */
class HomeLayoutViews(view: View, val useHorizontalScroll: Boolean) : BaseViewHolder(view) {

    /** The slide pager, under the three names the home's steps use. */
    val pager: InnersenseViewPager = findView(R.id.fragment_home_pager)
    val viewPager: InnersenseViewPager get() = pager
    fun slidePager(): InnersenseViewPager = pager

    /** The pager's listener, kept so it is added once. */
    var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /** Shown in place of the pager while there is no slide. */
    val defaultBackground: ImageView = findView(R.id.fragment_home_default_background)

    /** The selected photo point's furniture; its state is saved under the home's key. */
    val popup = ItemPopup(findView(R.id.fragment_home_popup), HOME_KEY)

    /** The panel of the selected photo point: the furniture popup. */
    fun pointPanel(): ItemPopup = popup

    /**
     * Kept private; callers get it through arrows(), which returns this same instance.
     */
    private val arrows = PopupArrows(
        HOME_KEY,
        view,
        R.id.fragment_home_next,
        R.id.fragment_home_previous
    )

    /** The pager's next and previous arrows. */
    fun arrows(): PopupArrows = arrows

    /** The search button sits in a container placed in the root RelativeLayout. */
    val searchButtonContainer: View = findView(R.id.fragment_home_search_button_container)
    /**
     * Unlike the container, this view is looked up again on every call rather than once.
     */
    fun searchButton(): View = findView(R.id.fragment_home_search_button)

    /** The two bottom menu buttons and their panels. */
    internal val menuButtons = HomeMenuButtons(view)
    internal fun buttons(): HomeMenuButtons = menuButtons

    override fun onCreate2(savedInstanceState: Bundle?) {
        // Restored in this order: menu buttons, popup, arrows; a null Bundle means the screen
        // starts fresh.
        menuButtons.onCreate2(savedInstanceState)
        popup.onCreate2(savedInstanceState)
        arrows.onCreate2(savedInstanceState)
    }

    override fun onDestroy2() {
        // Torn down popup first, then the arrows, then the menu buttons.
        popup.onDestroy2()
        arrows.onDestroy2()
        menuButtons.onDestroy2()
    }

    companion object {
        /** Prefix of the popup's and arrows' saved state keys. */
        private const val HOME_KEY = "HOME_FRAGMENT"

        /** The default background fills the screen, cropped. */
        @JvmField
        val GLIDE_OPTIONS: RequestOptions = RequestOptions().centerCrop()
    }
}
