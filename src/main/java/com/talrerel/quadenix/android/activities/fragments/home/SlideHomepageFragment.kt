/*
 * Builds one homepage slide. It reads a HomePage from the homepage cache using the id in the
 * fragment arguments, shows the page photo, and fills a LinearLayout with one inflated view per
 * shortcut. The HomeController found in onAttach supplies the project navigation type. That type
 * sets the container's placement, padding, orientation and weight sum, and also each shortcut's
 * item layout and size. onAttach has to run before onCreateView so the controller is set, and
 * onDetach clears it. The companion object holds the Glide request options that every instance
 * shares.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.ralralix.listeners.FragmentViewAction
import app.cart.controller.HomeController
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AppResources.fontScale
import app.support.AppResources
import com.google.android.gms.internal.measurement.zzds.e0 as glideOptions
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.core.ComponentAccess
import app.database.tables.HomepageTable
import app.cache.manager.CacheManager
import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.objects.server.HomePage
import com.talrerel.quadenix.core.model.objects.server.Project
import unnamed.ShortcutClickListener

class SlideHomepageFragment : BaseFragment<SlideHomepageFragment.HomepageViewHolder>() {

    /**
     * Computed once, on first access. It looks up the cache entry whose id is the Long stored
     * under "HOMEPAGE_KEY" and yields null when the lookup returns nothing. requireArguments
     * throws if the fragment has no arguments, instance!! throws if no instance exists, and the
     * cast throws ClassCastException if the cache is not a HomepageTable.
     */
    val homePage: HomePage? by lazy {
        ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.HOMEPAGES).run {
            (this as HomepageTable).findById(this@SlideHomepageFragment.requireArguments().getLong("HOMEPAGE_KEY")).firstOrNull()
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var homeController: HomeController? = null


    override fun createContentHolder(view: View): HomepageViewHolder {
        return HomepageViewHolder(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)

        viewState.bind(view, savedInstanceState, FragmentViewAction(this@SlideHomepageFragment))
        // If the page or controller is missing, the block clears the photo and returns before the
        // shortcut container is configured, so no shortcuts are added.
        withContentHolder<HomepageViewHolder> {
            val holder = this
            holder.photo.loadWithRequestManager = true
            val anchoredPage = homePage
            // Copying the mutable property into a local val lets the null check below smart-cast
            // it, which a var property cannot do.
            val homeController = homeController
            if (anchoredPage == null || homeController == null) {
                holder.photo.setImageBitmap(null)
                return@withContentHolder
            }

            val anchoredPhoto = anchoredPage.photo()
            // A photo without a URL is treated like no photo. The shortcut setup below still runs.
            if (anchoredPhoto?.url() == null) {
                holder.photo.setImageBitmap(null)
            } else {
                // The background colour is set first, so it shows behind the image while Glide
                // loads it.
                holder.photo.setBackgroundResource(R.color.background)
                // Glide first loads a thumbnail at 10% of the target size, then the full request
                // with photoOptions, which loads at 75% of the target size. PhotoLoadListener
                // receives the holder for the request's callbacks.
                holder.photo.set(Glide.with(holder.context)
                        .load(anchoredPhoto.asDocument())
                        .apply(photoOptions)
                        .thumbnail(0.1F)
                        .listener(PhotoLoadListener(holder)))
                // Tapping the photo is wired only when there is a photo URL, so a page without one
                // has no photo click.
                holder.photo.setOnClickListener(PhotoClickListener(this@SlideHomepageFragment))
            }

            val shortcutsPaddingTop: Int
            val shortcutsPaddingBottom: Int
            val shortcutsLayoutWidth: Int
            val shortcutsLayoutHeight: Int
            val shortcutsLayoutOrientation: Int
            val shortcutsWeightSum: Int
            val shortcutsGuidePercent: Float
            // By default the container is constrained on both sides to the vertical guide and on
            // both ends to the horizontal guide, which centres it on the point where the two
            // guides cross. Only the fallback branch below changes this.
            val shortcutsLayoutParams = holder.shortcutContainer.layoutParams as ConstraintLayout.LayoutParams
            shortcutsLayoutParams.startToStart = holder.shortcutsVerticalGuide.id
            shortcutsLayoutParams.endToEnd = holder.shortcutsVerticalGuide.id
            shortcutsLayoutParams.topToTop = holder.shortcutsHorizontalGuide.id
            shortcutsLayoutParams.bottomToBottom = holder.shortcutsHorizontalGuide.id
            // Each branch assigns every val declared above, so all seven values are set for any
            // navigation type. The fallback branch also covers any type not listed.
            when (homeController.getProjectNavigation().navigationType) {
                Project.ProjectNavigationType.HORIZONTAL -> {
                    shortcutsPaddingTop = 0
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutOrientation = LinearLayout.HORIZONTAL
                    // A weightSum of zero or less makes LinearLayout add up its children's
                    // layout_weight values at layout time instead of using a fixed total.
                    shortcutsWeightSum = -1
                    // Moves the horizontal guide, and with it the centre of the shortcuts, to 38%
                    // of the height instead of the middle.
                    shortcutsGuidePercent = .38F
                }
                Project.ProjectNavigationType.VERTICAL_LUISSILVA -> {
                    shortcutsPaddingTop = 0
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.MATCH_PARENT
                    // In landscape the shortcuts sit side by side with a weight total of 2. In
                    // portrait they stack with a total of 3.
                    shortcutsLayoutOrientation = when {
                        holder.isLandscape -> LinearLayout.HORIZONTAL
                        else -> LinearLayout.VERTICAL
                    }
                    shortcutsWeightSum = when {
                        holder.isLandscape -> 2
                        else -> 3
                    }
                    shortcutsGuidePercent = .5F
                }
                Project.ProjectNavigationType.MAISONS_DU_MONDE -> {
                    // dpToPx scales by screen density. At density 2.0, 80 dp gives 160 px of top
                    // padding.
                    shortcutsPaddingTop = dpToPx(holder.context, 80).toInt()
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutOrientation = LinearLayout.VERTICAL
                    shortcutsWeightSum = -1
                    shortcutsGuidePercent = .5F
                }
                Project.ProjectNavigationType.LISTING,
                Project.ProjectNavigationType.IMAGE_ONLY -> {
                    shortcutsPaddingTop = 0
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutOrientation = LinearLayout.HORIZONTAL
                    shortcutsWeightSum = -1
                    shortcutsGuidePercent = .5F
                }
                Project.ProjectNavigationType.IMAGE_ONLY_LOW -> {
                    shortcutsPaddingTop = 0
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutOrientation = LinearLayout.HORIZONTAL
                    shortcutsWeightSum = -1
                    shortcutsGuidePercent = .57F
                }
                Project.ProjectNavigationType.STRESSLESS -> {
                    shortcutsPaddingTop = 0
                    shortcutsPaddingBottom = 0
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutsLayoutOrientation = LinearLayout.HORIZONTAL
                    // The weight total equals the shortcut count, so 4 shortcuts give a total of
                    // 4. Each item gets width 0 in the loop below, so its share depends on its own
                    // weight.
                    shortcutsWeightSum = anchoredPage.shortcuts.size
                    shortcutsGuidePercent = .6F
                }
                else -> {
                    // The fallback pins the container to the parent's bottom with bottom padding
                    // of 60 dp in landscape and 40 dp in portrait. Top padding is 40 dp in
                    // portrait only.
                    shortcutsPaddingBottom = dpToPx(holder.context, if (holder.isLandscape) 60 else 40).toInt()
                    shortcutsPaddingTop = dpToPx(holder.context, if (holder.isLandscape) 0 else 40).toInt()
                    // Clearing the top constraint and binding the bottom to the parent overrides
                    // the centring set above for this branch only.
                    shortcutsLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    shortcutsLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

                    shortcutsLayoutHeight = when {
                        holder.isLandscape -> ViewGroup.LayoutParams.WRAP_CONTENT
                        else -> ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    shortcutsLayoutOrientation = when {
                        holder.isLandscape -> LinearLayout.HORIZONTAL
                        else -> LinearLayout.VERTICAL
                    }
                    shortcutsLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutsWeightSum = 3
                    shortcutsGuidePercent = .5F
                }
            }

            val shortcutsGuideLayoutParams = holder.shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams
            // The vertical guide is always set to the middle, whatever the navigation type. Only
            // the horizontal guide's position varies.
            shortcutsGuideLayoutParams.guidePercent = .5F

            val shortcutsHorizontalGuideLayoutParams = holder.shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams
            shortcutsHorizontalGuideLayoutParams.guidePercent = shortcutsGuidePercent

            // These edits happen while the view is still being built, before it is returned, so
            // the first layout pass already uses them.
            holder.shortcutContainer.orientation = shortcutsLayoutOrientation
            holder.shortcutContainer.setPadding(0, shortcutsPaddingTop, 0, shortcutsPaddingBottom)
            holder.shortcutContainer.layoutParams.width = shortcutsLayoutWidth
            holder.shortcutContainer.layoutParams.height = shortcutsLayoutHeight
            holder.shortcutContainer.weightSum = shortcutsWeightSum.toFloat()

            val shortcuts = anchoredPage.shortcuts
            for (index in shortcuts.indices) {
                val anchoredShortcut = shortcuts[index]
                val context = holder.shortcutContainer.context
                val layout: Int
                val shortcutMaxHeight: Int?
                val shortcutWidth: Int
                val shortcutHeight: Int
                val shortcutIsUnderlined: Boolean
                // Selects the item layout, size, photo height and underline for each shortcut.
                // Every branch assigns all five vals.
                when (homeController.getProjectNavigation().navigationType) {
                    Project.ProjectNavigationType.HORIZONTAL -> {
                        layout = R.layout.item_homepage_shortcut_image_only
                        shortcutWidth = when {
                            this@SlideHomepageFragment.isTablet() -> dpToPx(context, 400).toInt()
                            else -> dpToPx(context, 280).toInt()
                        }
                        // Integer division keeps a 2:1 banner. A 561 px width gives a height of
                        // 280 px.
                        shortcutHeight = shortcutWidth / 2
                        shortcutIsUnderlined = false
                        shortcutMaxHeight = null
                    }
                    Project.ProjectNavigationType.VERTICAL_LUISSILVA -> {
                        // This is the only type that sets a photo height for its items. Landscape
                        // uses 220 dp and portrait 150 dp.
                        shortcutMaxHeight = when {
                            this@SlideHomepageFragment.isLandscape -> dpToPx(context, 220).toInt()
                            else -> dpToPx(context, 150).toInt()
                        }
                        layout = R.layout.item_homepage_shortcut_luissilva
                        // A size of 0 along the container's orientation (width in landscape,
                        // height in portrait) leaves the item only the space its layout_weight
                        // gives it.
                        if (this@SlideHomepageFragment.isLandscape) {
                            shortcutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                            shortcutWidth = 0
                        } else {
                            shortcutWidth = dpToPx(context, 280).toInt()
                            shortcutHeight = 0
                        }
                        shortcutIsUnderlined = false
                    }
                    Project.ProjectNavigationType.MAISONS_DU_MONDE -> {
                        // The first shortcut uses the big layout without underline. Every later
                        // one uses the small layout with an underlined title.
                        if (index == 0) {
                            layout = R.layout.item_homepage_shortcut_maisonsdumonde_big
                            shortcutIsUnderlined = false
                        } else {
                            layout = R.layout.item_homepage_shortcut_maisonsdumonde_small
                            shortcutIsUnderlined = true
                        }
                        shortcutMaxHeight = null
                        shortcutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        shortcutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    Project.ProjectNavigationType.LISTING -> {
                        layout = R.layout.item_homepage_shortcut_image_only
                        shortcutWidth = when {
                            this@SlideHomepageFragment.isTablet() -> dpToPx(context, 220).toInt()
                            else -> dpToPx(context, 180).toInt()
                        }
                        shortcutHeight = shortcutWidth
                        shortcutIsUnderlined = false
                        shortcutMaxHeight = null
                    }
                    Project.ProjectNavigationType.IMAGE_ONLY,
                    Project.ProjectNavigationType.IMAGE_ONLY_LOW -> {
                        layout = R.layout.item_homepage_shortcut_image_only
                        shortcutWidth = when {
                            this@SlideHomepageFragment.isTablet() -> dpToPx(context, 180).toInt()
                            else -> dpToPx(context, 140).toInt()
                        }
                        shortcutHeight = shortcutWidth
                        shortcutIsUnderlined = false
                        shortcutMaxHeight = null
                    }
                    Project.ProjectNavigationType.STRESSLESS -> {
                        layout = R.layout.item_homepage_shortcut_stressless
                        shortcutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        // Width 0 in a horizontal container means each item is sized only by
                        // weight, against the weight total set to the shortcut count.
                        shortcutWidth = 0
                        shortcutIsUnderlined = false
                        shortcutMaxHeight = null
                    }
                    else -> {
                        layout = R.layout.item_homepage_shortcut
                        // As in the container fallback, the zero size is along the axis the
                        // container lays out, so landscape gets width 0 and portrait gets height
                        // 0.
                        shortcutHeight = when {
                            this@SlideHomepageFragment.isLandscape -> ViewGroup.LayoutParams.WRAP_CONTENT
                            else -> 0
                        }
                        shortcutWidth = when {
                            this@SlideHomepageFragment.isLandscape -> 0
                            else -> ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        shortcutIsUnderlined = false
                        shortcutMaxHeight = null
                    }
                }

                // Passing the container as parent with attachToRoot false gives the item
                // LinearLayout params from its XML. The item is added to the container only at the
                // end of the loop.
                val shortcutLayout = inflater.inflate(layout, holder.shortcutContainer, false)
                // Overrides the width and height from the item's XML with the values chosen above,
                // including the 0 and WRAP_CONTENT cases.
                shortcutLayout.layoutParams.height = shortcutHeight
                shortcutLayout.layoutParams.width = shortcutWidth

                val shortcutPhoto = shortcutLayout.findViewById<TalrerelImageView>(R.id.item_homepage_shortcut_photo)
                val shortcutTitle = shortcutLayout.findViewById<TextView>(R.id.item_homepage_shortcut_title)
                val shortcutTitleLayout = shortcutLayout.findViewById<View>(R.id.item_homepage_shortcut_layout)
                val shortcutSubtitle = shortcutLayout.findViewById<TextView>(R.id.item_homepage_shortcut_subtitle)

                // Uses R.id.item_homepage_shortcut_layout as click target when it exists,
                // else defaults to the whole item.
                if (shortcutTitleLayout != null) {
                    // The boolean resource can strip the title area's background while leaving the
                    // click listener in place.
                    if (!context.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
                        shortcutTitleLayout.background = null
                    }
                    shortcutTitleLayout.setOnClickListener(ShortcutClickListener(0, this@SlideHomepageFragment, anchoredShortcut))
                } else {
                    shortcutLayout.setOnClickListener(ShortcutClickListener(1, this@SlideHomepageFragment, anchoredShortcut))
                }

                // Only when R.id.item_homepage_shortcut_photo exists.
                shortcutPhoto?.let {
                    // Sets the photo's layout height directly when a value was chosen, which is
                    // only in the VERTICAL_LUISSILVA case.
                    shortcutMaxHeight?.let { shortcutPhoto.layoutParams.height = shortcutMaxHeight }
                    val anchoredShortcutPhoto = anchoredShortcut.photo()
                    if (anchoredShortcutPhoto?.url() != null) {
                        // Every PhotoStyle value is put into GLIDE_OPTIONS, so the !! lookup finds
                        // an entry for any non-null style.
                        shortcutPhoto.set(Glide.with(this@SlideHomepageFragment)
                                .load(anchoredShortcutPhoto.asDocument())
                                .apply(GLIDE_OPTIONS[anchoredShortcut.photoStyle]!!))
                    } else {
                        // Without a URL the item shows the background colour and any earlier
                        // bitmap is cleared.
                        shortcutPhoto.setBackgroundColor(AppResources.getColorCompat(requireContext(), R.color.background))
                        shortcutPhoto.setImageBitmap(null)
                    }
                }

                shortcutTitle?.let {
                    // A StringBuilder is used so the underline tags can be added around the title
                    // in place.
                    val titleText = StringBuilder(anchoredShortcut.title)
                    when {
                        // An empty title hides the title view with GONE, so it takes no space in
                        // the item.
                        titleText.isEmpty() -> {
                            shortcutTitle.visibility = View.GONE
                        }
                        else -> {
                            if (shortcutIsUnderlined) {
                                // The tags are added to the string, which is then parsed as markup.
                                titleText.insert(0, "<u>").append("</u>")
                                // A title of "Sofas" becomes "<u>Sofas</u>" and is shown as
                                // underlined styled text.
                                shortcutTitle.text = Html.fromHtml(titleText.toString())
                            } else {
                                shortcutTitle.text = titleText.toString()
                            }
                        }
                    }
                }

                shortcutSubtitle?.let {
                    // An empty subtitle is hidden with GONE, like an empty title.
                    if (anchoredShortcut.subtitle.isEmpty()) {
                        shortcutSubtitle.visibility = View.GONE
                    } else {
                        shortcutSubtitle.text = anchoredShortcut.subtitle
                    }
                }

                // Items are appended in the order of the page's shortcuts list. For
                // MAISONS_DU_MONDE this puts the big layout first.
                holder.shortcutContainer.addView(shortcutLayout)
            }
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks up the home screen through getController and stores it. onCreateView reads it to
        // choose the navigation layout.
        homeController = getController().findScreen(ScreenHost.Destination.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        // init is called on every attach, after the controller has been stored.
        homeController?.init()
    }

    override fun onDetach() {
        // Cleared before super.onDetach, so a detached fragment keeps no reference to the
        // controller.
        homeController = null
        super.onDetach()
    }

    // Converts a size in dp to pixels with the display metrics of the given context.
    private fun dpToPx(context: Context, value: Int): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics)

    /**
     * Holds the four views the layout builder changes. The lateinit fields throw
     * UninitializedPropertyAccessException if they are read before onCreate2 assigns them.
     */
    class HomepageViewHolder(view: View) : BaseViewHolder(view) {
        lateinit var photo: TalrerelImageView
        lateinit var shortcutContainer: LinearLayout
        lateinit var shortcutsHorizontalGuide: Guideline
        lateinit var shortcutsVerticalGuide: Guideline

        // Binds each field to its id in fragment_homepage. The names must match that layout, or
        // findView cannot return the views used above.
        override fun onCreate2(savedInstanceState: Bundle?) {
            photo = findView(R.id.fragment_homepage_photo)
            shortcutContainer = findView(R.id.fragment_homepage_shortcuts)
            shortcutsHorizontalGuide = findView(R.id.fragment_homepage_shortcuts_horizontal_guide)
            shortcutsVerticalGuide = findView(R.id.fragment_homepage_shortcuts_vertical_guide)
        }
    }

    companion object {
        /**
         * Options for the main page photo. Glide loads at 75% of the target size, and the error
         * drawable is shown if loading fails.
         */
        val photoOptions: RequestOptions = glideOptions(PhotoStyle.CENTER_CROP)
                .sizeMultiplier(.75F)
                .error(R.drawable.placeholder_photo_error)

        /**
         * Builds one entry per PhotoStyle value, each scaled by fontScale. Each shortcut photo
         * then reuses an existing entry instead of building new options for every item.
         */
        val GLIDE_OPTIONS = HashMap<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach {
                put(it, glideOptions(it).sizeMultiplier(fontScale))
            }
        }
    }
}
