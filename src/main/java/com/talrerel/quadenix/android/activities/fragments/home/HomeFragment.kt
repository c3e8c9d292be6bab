/*
 * Runs the home screen: a pager of slides that come from a HomeSlidesView controller found through
 * getController(), primary and secondary buttons that slide in over a dim overlay, an optional
 * search button and a point panel. onAttach registers the fragment with the controller. onCreate
 * restores the current furniture and builds the pager adapter. onCreateView wires the buttons at
 * once, then restores the button state and sizes paddings in the layout callback. onStart loads
 * the controller's slides into the adapter. Page changes report the chosen slide back to the
 * controller, and a selected photo point loads its furniture through DataLayer.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.InnersenseViewPager
import app.ralralix.listeners.FragmentViewAction
import app.home.menu.BackgroundVisibility
import app.home.menu.CatalogFragmentFactory
import app.home.menu.ErrorHandler
import app.home.menu.FalseSupplier
import app.home.menu.FurnitureSelectionHandler
import app.home.menu.FragmentHolder
import app.home.menu.FurnitureSetter
import app.home.menu.HomeFragmentRunnable
import app.home.menu.HomeLayoutViews
import app.home.menu.PagerPositionCheck
import app.cart.HomePagerAdapter
import app.search.panel.HomeSlidesView
import app.controllers.HomeContract
import app.search.panel.ScreenHost
import app.search.panel.SlidePanel
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import item.popup.ItemPopup.FurnitureItem
import item.popup.ItemPopup.PopupItem
import item.popup.ItemPopup.ItemPopupListener as PopupItemListener
import app.showcase.ShowcaseLauncher
import app.data.db.DataLayer
import com.talrerel.quadenix.android.activities.VideoActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class HomeFragment : BaseFragment<HomeLayoutViews>(), SlidePanel, PopupItemListener {
    /**
     * Set in onAttach and cleared in onDetach, so every controller!! call here throws
     * NullPointerException if it runs while the fragment is detached.
     */
    @JvmField
    var controller: HomeSlidesView? = null

    /**
     * Written to the saved state under "CURRENT_FURNITURE_TAG", read back in onCreate, and reset
     * to null whenever a new photo point is selected.
     */
    @JvmField
    var currentFurniture: Furniture? = null

    /**
     * Built in onCreate, so onCreateView, onStart, showSlides and the page listener all depend on
     * onCreate having run first.
     */
    @JvmField
    var adapter: HomePagerAdapter? = null

    /**
     * Moves the pager to the controller's selected slide by finding that slide's index in the
     * adapter's list; with no selected slide the pager stays where it is.
     */
    override fun showSlides(slideSelection: HomeSlideGridFragment.UpdateType) {
        runOnView { views: HomeLayoutViews ->
            if (slideSelection == HomeSlideGridFragment.UpdateType.GIVE_FOCUS) {
                views.buttons().hideActiveState(AnimationMode.ANIMATE)
            }
            val selectedSlide = controller!!.getState().selectedSlide ?: return@runOnView
            // indexOf gives -1 when the selected slide is not among the adapter's current slides.
            views.slidePager().currentItem = adapter!!.slides.indexOf(selectedSlide)
        }
    }

    /* Only runs when the fragment is not restored from a saved state. */
    fun onFirstLaunch(fragment: HomeFragment, savedInstanceState: Bundle?) {
        // Called at the end of the layout callback in onCreateView, so CatalogFragmentFactory runs
        // only after the point panel is marked ready.
        if (savedInstanceState == null) {
            fragment.runOnView(
                CatalogFragmentFactory(
                    fragment
                )
            )
        }
    }

    /**
     * Horizontal scrolling is used in portrait, and also in landscape when the resource flag
     * forces it on.
     */
    val useHorizontalScroll: Boolean get() = !isLandscape || resources.getBoolean(R.bool.home_always_use_horizontal_scroll)
    /**
     * The controller's state must be reachable before onCreateView, because view setup reads its
     * primary and secondary bindings and labels.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller =
            getController().findScreen(ScreenHost.Destination.HOME) as HomeSlidesView
        if (controller == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement HomeController")
        }
        // Both registrations are undone in onDetach in the same order.
        controller!!.showPanel(this)
        controller!!.attachListener(this)
    }

    // ---- Fragment lifecycle -----------------------------------------------------------------//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh start, so currentFurniture stays null.
        if (savedInstanceState != null) {
            currentFurniture =
                savedInstanceState.getSerializable("CURRENT_FURNITURE_TAG") as Furniture?
        }
        adapter = HomePagerAdapter(childFragmentManager).apply {
            // In horizontal-scroll mode each page takes 0.44 of the pager width, so about 1 / 0.44
            // ≈ 2.27 pages are visible at a time; otherwise one page fills the pager.
            pageWidth = if (useHorizontalScroll) 0.44f else 1.0f
            notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Views are bound before any runOnView block, since those blocks act on the bound
        // HomeLayoutViews.
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        runOnView { views: HomeLayoutViews ->
            val primaryBinding = controller!!.getState().primary.binding()
            views.buttons().configureScreenWidth(primaryBinding)
            views.buttons().dimView().setOnClickListener {
                views.buttons().hideActiveState(AnimationMode.ANIMATE)
            }
            // Keeps up to three pages on each side of the current one alive.
            views.slidePager().offscreenPageLimit = 3
            views.slidePager().adapter = adapter
            val isPrimaryVisible =
                controller!!.getState().primary.binding() !== HomeContract.BindingType.INVISIBLE
            val isSecondaryVisible =
                controller!!.getState().secondary.binding() !== HomeContract.BindingType.INVISIBLE
            val parent = views.buttons().primaryButtonParentLazy.value
            if (!views.isLandscape && parent is LinearLayout) {
                // In portrait the button row gets a weight sum of 2 when both buttons show and 1
                // when only one or neither shows.
                parent.weightSum = (if (isPrimaryVisible && isSecondaryVisible) 2 else 1).toFloat()
            }
            views.buttons().primaryButton().isEnabled = isPrimaryVisible
            views.buttons().primaryButton().visibility = if (isPrimaryVisible) View.VISIBLE else View.GONE
            views.buttons().primaryButton().text = controller!!.getState().primary.label
            // An invisible button gets a null listener, so it cannot open its slide-in panel.
            views.buttons().primaryButton().setOnClickListener(
                if (isPrimaryVisible) View.OnClickListener {
                    views.buttons().slidePrimaryIn(AnimationMode.ANIMATE)
                } else null
            )
            views.buttons().secondaryButton().isEnabled = isSecondaryVisible
            views.buttons().secondaryButton().visibility = if (isSecondaryVisible) View.VISIBLE else View.GONE
            views.buttons().secondaryButton().text = controller!!.getState().secondary.label
            views.buttons().secondaryButton().setOnClickListener(
                if (isSecondaryVisible) View.OnClickListener {
                    views.buttons().slideSecondaryIn(AnimationMode.ANIMATE)
                } else null
            )
            /* Show the search button? */
            val showSearchButton = views.resources.getBoolean(R.bool.enable_home_search_button)
            // The button starts hidden whatever the flag says. When the flag is on, it is moved
            // instantly to the right, then after 800 ms it fades in and slides back from the side,
            // both over 400 ms.
            views.searchButton().visibility = View.GONE
            if (showSearchButton) {
                views.searchButton().alpha = 0f
                val alphaInDuration: Long = 400
                ViewAnimator(views.searchButton(), AnimationType.TO_THE_RIGHT, null).apply {
                    setAnimMode(AnimationMode.INSTANT)
                    startWithOptionalDelay()
                }
                val slideInDelay = 800
                ViewAnimator(views.searchButton(), AnimationType.ALPHA_IN, null).apply {
                    delay = slideInDelay.toLong()
                    duration = alphaInDuration
                    startWithOptionalDelay()
                }
                ViewAnimator(
                    views.searchButton(),
                    AnimationType.FROM_SIDE_HORIZONTAL,
                    null
                ).apply {
                    delay = slideInDelay.toLong()
                    duration = alphaInDuration
                    interpolator = FastOutSlowInInterpolator()
                    startWithOptionalDelay()
                }
                views.searchButton().setOnClickListener { controller?.openSearch() }
            }
        }
        // Work that needs measured views goes here, such as the button heights read further down.
        runOnViewLayout { views: HomeLayoutViews ->
            views.pager.addOnPageChangeListener(
                PageSelectionListener().also { views.pageChangeListener = it })
            val buttons = views.buttons()
            // Restores the button state without animation, by enum position. 0 means both panels
            // are out with no dim, 1 means the primary panel is in with dim, and 2 means the
            // secondary panel is in with dim. Any other position changes nothing.
            when (buttons.state.ordinal) {
                0 -> {
                    buttons.slidePrimaryOut(AnimationMode.INSTANT)
                    buttons.slideSecondaryOut(AnimationMode.INSTANT)
                    buttons.fadeDim(false, AnimationMode.INSTANT)
                }
                1 -> {
                    buttons.slidePrimaryIn(AnimationMode.INSTANT)
                    buttons.slideSecondaryOut(AnimationMode.INSTANT)
                    buttons.fadeDim(true, AnimationMode.INSTANT)
                }
                2 -> {
                    buttons.slideSecondaryIn(AnimationMode.INSTANT)
                    buttons.slidePrimaryOut(AnimationMode.INSTANT)
                    buttons.fadeDim(true, AnimationMode.INSTANT)
                }
            }
            // In portrait the pager is padded by the tallest button. For example, at density 2.0
            // with 120 px buttons, the arrows sit 12 + 120 = 132 px up.
            val helpSpace = views.buttons().maxButtonHeight()
            if (!views.isLandscape) {
                views.pager.setPadding(
                    views.pager.paddingLeft,
                    views.pager.paddingTop,
                    views.pager.paddingRight,
                    helpSpace
                )
                /* Arrows sit 6dp above the buttons. */
                views.arrows().setMargin(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f,
                        views.context.resources.displayMetrics
                    ).toInt() + helpSpace
                )
            }
            (views.searchButtonContainer.layoutParams as RelativeLayout.LayoutParams).bottomMargin =
                views.resources.getDimensionPixelOffset(
                    R.dimen.home_search_button_bottom_margin
                ) + helpSpace
            // The panel is marked ready before onFirstLaunch, which may act on it.
            views.pointPanel().isReady = true
            onFirstLaunch(
                this,
                savedInstanceState
            )
        }
        return view
    }

    override fun onDetach() {
        // The controller is unregistered before the field is cleared; the page listener returns
        // early once it is null.
        if (controller != null) {
            controller!!.removePanel(this)
            controller!!.detachListener(this)
        }
        controller = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null furniture is not written, which leaves the key absent, so onCreate reads back
        // null.
        if (currentFurniture != null) {
            outState.putSerializable("CURRENT_FURNITURE_TAG", currentFurniture)
        }
        // View-related state is saved only while the view exists.
        runOnView { views: HomeLayoutViews ->
            outState.putSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG", views.buttons().state)
            views.pointPanel().saveInstanceState(outState)
            views.arrows().onSaveInstanceState(outState)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the adapter on every start, so slides changed while the fragment was stopped are
        // picked up.
        adapter!!.setSlides(controller!!.getState().slides)
    }

    override fun onNavigationHelpReady() {
        controller!!.refreshSlides()
    }

    override fun refresh() {
        // With no view attached, FalseSupplier provides the result.
        runIfViewAttached(FalseSupplier, PagerPositionCheck(this))
    }

    override fun showEmptyState() {
        adapter!!.setSlides(controller!!.getState().slides)
        // An empty adapter shows the background; otherwise the background is hidden and the pager
        // starts scrolling on its own.
        if (adapter!!.count <= 0) {
            runOnView(BackgroundVisibility(true))
        } else {
            runOnView(BackgroundVisibility(false))
            runOnView { views: HomeLayoutViews ->
                views.slidePager().startScrolling()
            }
        }
    }

    override fun hideEmptyState() {
        runOnView { views: HomeLayoutViews ->
            val pager = views.slidePager()
            // Stopping the scroll alone is not enough; scrolling is also turned off until
            // something enables it again.
            pager.stopScrolling()
            pager.setScrollingEnabled(false)
        }
    }

    override fun onCloseClick() {
        // Clears the selected point with no source fragment, whereas the back handler passes this
        // fragment.
        controller!!.onPointChanged(null, null)
    }

    override fun onInfoClick(item: PopupItem) {
        // Assumes every popup item is a FurnitureItem; any other PopupItem throws
        // ClassCastException here.
        controller!!.openFurniture((item as FurnitureItem).furniture)
    }

    override fun onVisualizeClick(item: PopupItem) {
        controller!!.visualizeFurniture((item as FurnitureItem).furniture)
    }

    override fun onPhotoPointSelected(photoPoint: PhotoPointOfInformation?) {
        if (photoPoint != null) {
            // The old furniture is cleared at once, so the saved state never pairs the new point
            // with the previous furniture.
            currentFurniture = null
            val ids: MutableList<Long> = ArrayList()
            ids.add(photoPoint.furnitureId.toLong())
            // The lookup runs under the FURNITURE key, and its results are delivered on the main
            // thread. The next, error and completion handlers each get their own holder for this
            // fragment and point.
            taskQueue.start(PendingTaskKey.FURNITURE) {
                DataLayer.furnitures().observeByIds(ids).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    FurnitureSetter(FragmentHolder(this, photoPoint)),
                    ErrorHandler(FragmentHolder(this, photoPoint)),
                    HomeFragmentRunnable(FragmentHolder(this, photoPoint))
                )
            }
        } else {
            // A null point means no selection, so the point panel is hidden with animation.
            runOnView { views: HomeLayoutViews ->
                views.pointPanel().hide(AnimationMode.ANIMATE)
            }
        }
    }

    override fun createContentHolder(rootView: View): HomeLayoutViews {
        // The views get the same scroll mode that decides the adapter's page width.
        return HomeLayoutViews(rootView, useHorizontalScroll)
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed first by closing an active button panel, then by hiding the point panel
        // and telling the controller. Otherwise the result comes from ifNot. Without a view, the
        // result is shouldAnimate.
        return runIfViewAttached({ shouldAnimate(this) }) { views, ifNot ->
            if (views.buttons().hideActiveState(AnimationMode.ANIMATE)) {
                return@runIfViewAttached true
            } else if (views.pointPanel().hide(AnimationMode.ANIMATE)) {
                controller!!.onPointChanged(this, null)
                return@runIfViewAttached true
            }
            return@runIfViewAttached ifNot()
        }
    }

    override fun showHelp(event: Any?): Boolean {
        // Without a view, the parent help runs and false is returned.
        return runIfViewAttached({
            super.showHelp(event)
            return@runIfViewAttached false
        }) { views, ifNot ->
            val home_id = "HOME_SCREEN_VIDEO_ID" == event
            val videoId = if (home_id) VideoPlayer.findHomeVideo(views.context) else null
            // A video event with no home video found does not match the catalog id, so it falls
            // through to ifNot.
            if (videoId != null) {
                VideoActivity.start(requireActivity(), videoId)
            } else if ("HOME_SCREEN_CATALOG_ID" == event) {
                ShowcaseLauncher(
                    requireActivity(),
                    null,
                    R.layout.showcase_home_nocatalog,
                    R.string.sentence_help_home,
                    "HOME_SCREEN_CATALOG_ID"
                ).invoke()
            } else {
                return@runIfViewAttached ifNot()
            }
            // True tells the caller the help event was handled here.
            true
        }
    }

    /**
     * Key under which the furniture lookup is queued in taskQueue.
     */
    enum class PendingTaskKey {
        FURNITURE
    }

    inner class PageSelectionListener : InnersenseViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Page events can still arrive after detach has cleared the controller; they are
            // ignored then.
            if (adapter == null || controller == null) {
                return
            }
            // Reported as SILENT; showSlides only collapses the buttons for GIVE_FOCUS.
            controller!!.showSlideDetails(
                this@HomeFragment,
                adapter!!.slides[position],
                HomeSlideGridFragment.UpdateType.SILENT
            )
        }
    }

    companion object {
        @JvmStatic
        fun shouldAnimate(fragment: HomeFragment): Boolean {
            // Uses the same check as refresh, and returns false when the view is not attached.
            return fragment.runIfViewAttached(FalseSupplier, PagerPositionCheck(fragment))
        }

        @JvmStatic
        fun scheduleRefresh(fragment: HomeFragment) {
            // Runs FurnitureSelectionHandler against this fragment's views.
            fragment.runOnView(FurnitureSelectionHandler(fragment))
        }
    }
}
