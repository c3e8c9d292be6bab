/*
 * Shows one furniture item or point of information as a popup inside `root`. The details layout is
 * inflated lazily, filled from a `PopupItem`, and faded in and out with `ViewAnimator`. `state`
 * moves from NONE to CREATED (details inflated) to DISPLAYED. `onCreate2` restores it from a
 * Bundle and re-inflates if needed, `show` inflates on first use and then binds and fades in, and
 * `dismiss` fades out and falls back to CREATED. `saveState` stores the popup state and the
 * arrows' icon mode under keys prefixed with `key`, and `onDestroy2` drops every view reference.
 */
package item.popup

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cart.PhotoPagerAdapter
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import app.text.util.PhotoStyle
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.layouts.FixedViewPager
import com.talrerel.quadenix.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation

class ItemPopup(root: View, key: Any) : BaseViewHolder(root) {

    companion object {
        private const val ITEM_POPUP_DETAILS_STATE_KEY = "ITEM_POPUP_DETAILS_STATE_KEY"
    }

    /**
     * Prefix for every Bundle key this popup writes, so popups with different keys keep separate
     * entries in one Bundle.
     */
    val key = key.toString()
    /**
     * The cast throws if the given view is not a ViewGroup; `inflateDetails` needs one to remove
     * and add children.
     */
    val root: ViewGroup = root as ViewGroup
    /**
     * This and the other view fields stay null until `inflateDetails` runs; `bindItem`
     * dereferences them with !!.
     */
    private var titleView: TextView? = null
    private var priceView: TextView? = null
    private var descriptionView: TextView? = null
    private var photosContainer: View? = null
    private var backgroundView: View? = null
    /**
     * A single adapter is reused for every item; `bindItem` clears it and refills it each time.
     */
    private val adapter = PhotoPagerAdapter()
    private var photosPager: FixedViewPager? = null
    private var infoButton: TalrerelImageButton? = null
    private var visualizeButton: TalrerelImageButton? = null
    private var closeButton: TalrerelImageButton? = null

    private var state: PopupState? = null

    /**
     * Passed as the last two corner flags to `applyRoundedCorners`, so only the first two flags
     * are true.
     */
    private val layoutFlag = false
    /**
     * With key "7", `keyFor` gives "7PopupArrows", and `PopupArrows` turns that into
     * "HOME_FRAGMENT_ICONS_STATE_TAG7PopupArrows".
     */
    val arrows = PopupArrows(
        key = keyFor("PopupArrows"),
        root = root,
        nextIconId = R.id.item_popup_next,
        previousIconId = R.id.item_popup_previous
    )

    override fun onCreate2(savedInstanceState: Bundle?) {
        // The root starts fully transparent and only becomes visible through the ALPHA_IN
        // animation in `show`.
        root.alpha = 0f
        adapter.setPhotoStyle(PhotoStyle.FIT_CENTER)
        adapter.setQuality(Bitmap.Config.ARGB_8888)
        adapter.setSelectionEnabled(false)
        adapter.notifyDataSetChanged()
        // A non-null bundle must hold the entry written by `saveState`, because the cast to
        // non-null `PopupState` throws when the entry is missing.
        state = if (savedInstanceState != null) {
            savedInstanceState.getSerializable(keyFor(ITEM_POPUP_DETAILS_STATE_KEY)) as PopupState
        } else {
            PopupState.NONE
        }
        // The details are rebuilt only if they existed before; in the NONE state, inflation waits
        // for the first `show`.
        if (state != PopupState.NONE) {
            inflateDetails(savedInstanceState)
        }
    }


    private fun inflateDetails(savedInstanceState: Bundle?) {
        // Clearing first leaves the freshly inflated details as the only child of `root`.
        root.removeAllViews()
        val detailsView = LayoutInflater
            .from(context)
            .inflate(
                R.layout.item_popup_details,
                root,
                false
            )
        root.addView(detailsView)
        titleView = detailsView.findViewById(R.id.item_popup_name)
        priceView = detailsView.findViewById(R.id.item_popup_price)
        descriptionView = detailsView.findViewById(R.id.item_popup_description)
        photosContainer = detailsView.findViewById(R.id.item_popup_details_photos)
        backgroundView = detailsView.findViewById(R.id.item_popup_background)
        // The pixel-size dimension is converted to float for `applyRoundedCorners`.
        val cornerRadius = backgroundView!!.resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat()
        ViewUtils.applyRoundedCorners(
            backgroundView!!,
            cornerRadius,
            true,
            true,
            layoutFlag,
            layoutFlag
        )
        photosPager = detailsView.findViewById(R.id.item_popup_photos)
        // The arrows are set up only when the pager exists. They get the same bundle so they
        // restore their icon mode; from `show` the bundle is null and they start with NO_ICONS.
        photosPager?.run {
            arrows.onCreate2(savedInstanceState = savedInstanceState)
            setAlbumArrows(arrows)
        }
        infoButton = detailsView.findViewById(R.id.item_popup_infos)
        visualizeButton = detailsView.findViewById(R.id.item_popup_visualize)
        closeButton = detailsView.findViewById(R.id.item_popup_close)
        // A restored DISPLAYED state is kept, so `dismiss` can still hide the popup; NONE or
        // CREATED becomes CREATED.
        if (state != PopupState.DISPLAYED) {
            state = PopupState.CREATED
        }
    }

    /**
     * The arrows are detached from the pager before the pager reference is dropped. `state` and
     * `adapter` are kept.
     */
    override fun onDestroy2() {
        titleView = null
        priceView = null
        descriptionView = null
        photosContainer = null
        backgroundView = null
        photosPager?.setAlbumArrows(null)
        photosPager = null
        arrows.onDestroy2()
        infoButton = null
        visualizeButton = null
        closeButton = null
    }

    /**
     * Returns false when nothing is on screen (NONE or CREATED), so a caller can tell whether a
     * visible popup was hidden.
     */
    fun dismiss(animType: AnimationMode): Boolean {
        return if (state == PopupState.NONE || state == PopupState.CREATED) {
            false
        } else {
            animateOut(animationMode = animType)
            // The state drops to CREATED at once, not when the fade ends. The details stay
            // inflated, so the next `show` skips inflation.
            state = PopupState.CREATED
            true
        }
    }


    private fun animateOut(animationMode: AnimationMode) {
        val animator = ViewAnimator(root, AnimationType.ALPHA_OUT)
        animator.mode = animationMode
        animator.startWithOptionalDelay()
    }

    /**
     * Plain concatenation: key "7" and "ABC" give "7ABC".
     */
    private fun keyFor(value: String): String {
        return key + value
    }

    fun saveState(outState: Bundle) {
        outState.putSerializable(keyFor(ITEM_POPUP_DETAILS_STATE_KEY), state)
        // `arrows.key` already contains this popup's key, so it is stored as is.
        outState.putSerializable(arrows.key, arrows.iconsMode)
    }

    /**
     * Requires the details to be inflated, since every view is dereferenced with !!.
     */
    private fun bindItem(listener: ItemPopupListener, item: PopupItem) {
        titleView!!.text = item.name()
        val price = item.price()
        // A null price hides the price view; setting the text to null afterwards still clears any
        // old price.
        if (price != null) {
            priceView!!.visibility = View.VISIBLE
        } else {
            priceView!!.visibility = View.GONE
        }
        priceView!!.text = price
        descriptionView!!.text = item.description()
        adapter.clearPhotos()
        adapter.addPhotos(item.photos())
        // With no photos, the whole photo area is hidden instead of showing an empty pager.
        photosContainer!!.visibility = if (item.photos().isEmpty()) View.GONE else View.VISIBLE
        // The pager is reset to the first photo, with looping and a duration of 400, before the
        // refilled adapter is attached.
        photosPager!!.currentPosition = 0
        photosPager!!.setLoopEnabled(true)
        photosPager!!.setAnimationDuration(400)
        photosPager!!.setAdapter(adapter)
        // The click listeners capture this item, so each bind replaces the listeners of the
        // previous item.
        infoButton!!.visibility = if (item.hasDatasheet()) View.VISIBLE else View.GONE
        infoButton!!.setOnClickListener { listener.onInfoClick(item) }
        visualizeButton!!.visibility = if (item.isDisplayable()) View.VISIBLE else View.GONE
        visualizeButton!!.setOnClickListener { listener.onVisualizeClick(item) }
        closeButton!!.setOnClickListener { listener.onCloseClick() }
    }

    /**
     * Either cross-fades to a new item or binds it and fades in directly.
     */
    fun show(eventListener: ItemPopupListener, item: PopupItem, animType: AnimationMode) {
        if (state == PopupState.NONE) {
            inflateDetails(null)
        }
        // Only an animated switch from an item already on screen takes the cross-fade path: fade
        // out over 100, rebind, then fade in over 100.
        if (state == PopupState.DISPLAYED && animType == AnimationMode.ANIMATE) {
            val duration = 100L

            val animateOut = ViewAnimator(root, AnimationType.ALPHA_OUT)
            animateOut.duration = duration
            // The new content is bound only once the fade-out has finished, so the old item never
            // changes while still visible.
            animateOut.endAction = {
                bindItem(listener = eventListener, item = item)
                val animateIn = ViewAnimator(root, AnimationType.ALPHA_IN)
                animateIn.duration = duration
                animateIn.startWithOptionalDelay()
            }
            animateOut.startWithOptionalDelay()
        } else {
            // When not yet displayed, or when switching without animation, the item is bound at
            // once and faded in using the caller's mode.
            bindItem(listener = eventListener, item = item)
            val animateIn = ViewAnimator(root, AnimationType.ALPHA_IN)
            animateIn.mode = animType
            animateIn.startWithOptionalDelay()
        }
        // Set immediately, even in the cross-fade case where the rebind happens later in
        // `endAction`.
        state = PopupState.DISPLAYED
    }

    interface ItemPopupListener {
        fun onInfoClick(item: PopupItem)
        fun onVisualizeClick(item: PopupItem)
        fun onCloseClick()
    }

    /**
     * Supplies everything `bindItem` shows. A null `price()` hides the price view, and the two
     * flags control the info and visualize buttons.
     */
    interface PopupItem {
        fun name(): String
        fun price(): String?
        fun description(): String?
        fun photos(): Collection<Photo>
        fun isDisplayable(): Boolean
        fun hasDatasheet(): Boolean
    }

    /**
     * Saved in the Bundle by `saveState`; CREATED means the details are inflated but not on
     * screen.
     */
    enum class PopupState {
        NONE,
        CREATED,
        DISPLAYED
    }


    /**
     * Passes each call through to the `Furniture`; the price text comes from `FurniturePrices`.
     */
    internal class FurnitureItem(val furniture: Furniture) : PopupItem {

        override fun name(): String {
            return furniture.name()
        }

        override fun hasDatasheet(): Boolean {
            return furniture.hasDatasheet()
        }

        override fun isDisplayable(): Boolean {
            return furniture.isDisplayable
        }

        override fun description(): String? {
            return furniture.shortDescription()
        }

        override fun photos(): Collection<Photo> {
            return furniture.photos()
        }

        override fun price(): String? {
            return FurniturePrices.priceAsString(furniture)
        }

    }

    /**
     * Has no price, is not displayable and has no datasheet, so the price view, the visualize
     * button and the info button are always hidden for it.
     */
    class PointOfInterestItem(private val poi: PointOfInformation) : PopupItem {

        override fun name(): String {
            return poi.name
        }

        override fun price(): String? {
            return null
        }

        override fun description(): String? {
            return poi.description
        }

        override fun photos(): Collection<Photo> {
            return poi.photos()
        }

        override fun isDisplayable(): Boolean {
            return false
        }

        override fun hasDatasheet(): Boolean {
            return false
        }

    }

    // For HomeFragment (the home's photo point panel).
    /** Set once the screen is laid out, so the popup's sizes are known. */
    var isReady = false

    /** [dismiss], as the home's point panel names it. */
    fun hide(animType: AnimationMode): Boolean = dismiss(animType)

    /** [saveState], as the home's point panel names it. */
    fun saveInstanceState(outState: Bundle) = saveState(outState)
}
