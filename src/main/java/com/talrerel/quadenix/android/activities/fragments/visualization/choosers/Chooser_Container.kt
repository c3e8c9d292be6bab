/*
 * Hosts a part chooser: a strip of tabs for accessories, shades, themes and targets, plus a
 * content area that shows one child navigation fragment for the selected tab. The three
 * ChooserControllers are looked up in onAttach and receive this fragment as a listener. onCreate
 * builds the tab adapter and its selector, and onCreateView sizes the layout and applies the
 * argument target. setConfiguration (also reached through setSortMode) rebuilds `tabs` and calls
 * refreshTabs, which submits adapter items, may reselect a tab and prunes `navigationCache`.
 * selectTab sets `currentTab` and runs a ChooserFragmentReplacer, which reads request, animate and
 * fromLeft and calls getNavigationFor to record `shownTab`.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.visualization.ar.ConfiguratorCloseTitle
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import app.ui.chooser.navigation.ChooserSearchDismisser
import app.ui.partchooser.ChooserTabAdapter
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import app.search.panel.MenuControls
import com.talrerel.quadenix.android.interfaces.listeners.ChooserTabListener
import app.navigation.chooser.ChooserContent
import com.talrerel.quadenix.android.models.tabs.AllTabItem
import com.talrerel.quadenix.android.models.tabs.ChooserTabItem
import com.talrerel.quadenix.android.models.tabs.TabItemContent
import com.talrerel.quadenix.android.models.tabs.TargetsTabItem
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import app.ui.recycler.ActionModeSelector
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.quadenix.android.util.views.layouts.TalrerelLinearLayout
import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserParams
import app.chooser.controller.PartChooser.ChooserTab
import app.configurator.presenter.ConfigOpenRequest as ConfigurationToolboxTarget
import app.listeners.AccessoryListener
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.project.state.ProjectController.ItemStep
import app.ui.chooser.ChooserContentSelector
import app.ui.chooser.ChooserFragmentHolder
import app.ui.chooser.ChooserFragmentReplacer
import app.ui.chooser.FragmentRemover
import app.ui.chooser.ToolboxClickListener
import app.ui.recycler.item.ListItem
import eu.davidea.viewholders.FlexibleViewHolder
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.server.Accessory
import kotlin.math.max
import unnamed.ChooserClickListener

class Chooser_Container : BaseFragment<Chooser_Container.ContainerViewHolder>(), AccessoryListener, MenuControls, ItemAdapter.DataListener, ChooserTabListener, ChooserFragmentHolder {
    /**
     * Tab last chosen through selectTab, or null when none is chosen. refreshTabs compares it with
     * `tabs` to decide on reselection, and request, animate and fromLeft read it.
     */
    var currentTab: TabItemContent? = null

    /**
     * Set when a shades tab is requested before any exists. setConfiguration honours it once a
     * SHADES configuration arrives. selectTab, addAccessory and setAccessoryAt clear it.
     */
    private var shadesPending = false

    /**
     * Last target passed to setConfigurationTarget. It is null only before the first call, so the
     * interface store is reset only when an earlier target is being replaced.
     */
    private var configurationTarget: ConfigurationToolboxTarget? = null
    var previousTarget: ConfigurationToolboxTarget? = null
    /**
     * Chooser mode source for the column count, resolveMode and the BOTH-mode handling in the
     * accessory callbacks and onBackPressed. Null counts as one column and as no mode.
     */
    var configurationState: ChooserParams? = null
    /**
     * Created in onCreate. onCreateView and syncSelections dereference it with !!, so they rely on
     * onCreate having run first.
     */
    var presenter: ChooserTabAdapter? = null
    private var selectionController: ActionModeSelector<ListItem<*, out FlexibleViewHolder>>? = null

    /**
     * LinkedHashMap keeps the ACCESSORIES, SHADES, THEMES insertion order of onAttach. It is
     * filled in onAttach and emptied in onDetach.
     */
    val chooserControllers: MutableMap<ChooserTab, ChooserController> = LinkedHashMap()
    /**
     * Read from the fragment arguments under "ToolChooserTargetKey" on first access. If the
     * argument is absent, the cast of null to a non-null type throws on that first read.
     */
    private val configurationTargetLazy = lazy { arguments?.getSerializable("ToolChooserTargetKey") as ConfigurationToolboxTarget }
    /**
     * setConfiguration builds tabs only for configuration types listed here; configurations of any
     * other type leave `tabs` untouched.
     */
    val availableModes: MutableList<ChooserTab> = ArrayList()
    /**
     * Order matters: onBackPressed treats index 0 as the first tab, fromLeft compares indices, and
     * a TargetsTabItem is always inserted at index 0.
     */
    val tabs: MutableList<TabItemContent> = ArrayList()
    /**
     * One navigation fragment per tab, keyed by the tab object, so reselecting a tab reuses its
     * fragment. refreshTabs drops entries whose key is no longer in `tabs`.
     */
    val navigationCache: MutableMap<TabItemContent, ChooserNavigation_Base> = LinkedHashMap()

    /**
     * Lazy because resources are only available once the fragment is attached.
     */
    private val isFullscreen by lazy { resources.getBoolean(R.bool.enable_part_chooser_fullscreen) }

    /** Tabs are only shown outside fullscreen and when enabled by resources. */
    private val hasTabs by lazy { !isFullscreen && resources.getBoolean(R.bool.display_part_chooser_tabs) }

    /**
     * True when the target type uses in-app config but getInAppConfigTarget yields nothing. That
     * happens when the type is not TARGET_SHADES_IN_APP_CONFIG, or when its target is null.
     */
    override fun isSearching(): Boolean =
        getConfigurationTarget().targetType.usesInAppConfig && getInAppConfigTarget(getConfigurationTarget()) == null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.interfaceStore.addListener(this)

        // Each screen is looked up by the chooserType of its navigation class. The cast requires
        // findScreen to return a ChooserController for all three types; a null or other result
        // throws here.
        chooserControllers[ChooserTab.ACCESSORIES] =
            getController().findScreen(ChooserNavigationAccessories.chooserType) as ChooserController
        chooserControllers[ChooserTab.SHADES] =
            getController().findScreen(ChooserNavigationShades.chooserType) as ChooserController
        chooserControllers[ChooserTab.THEMES] =
            getController().findScreen(ChooserNavigationThemes.chooserType) as ChooserController
        // Registers this fragment on each controller. onDetach removes it from the same map before
        // clearing the map, so a reattach repeats the lookups.
        for (controller: ChooserController in chooserControllers.values) {
            controller.addListener(this)
        }
    }

    @Suppress("LongMethod")
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val backgroundColor = if (isFullscreen) {
            R.color.part_chooser_background_fullscreen
        } else {
            R.color.part_chooser_background
        }

        // Runs before inflation, so every controller already has the filtered flag and the
        // background colour when the views and navigations are built.
        for (controller in chooserControllers.values) {
            controller.shadeChooser.filtered = true
            controller.backgroundColorRes = backgroundColor
        }

        val result: View = inflateView(inflater, group, bundle, R.layout.fragment_part_chooser__container)

        runOnView { holder: ContainerViewHolder ->
            val windowParams: ViewGroup.LayoutParams = holder.view.layoutParams
            val menuParams: ViewGroup.LayoutParams = holder.mainContent.layoutParams

            // Three layouts. Fullscreen fills both the window and the menu. A bottom menu spans
            // the full width with a fixed part_chooser_height. A side panel is full height with a
            // width picked from the column count.
            if (isFullscreen) {
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                menuParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (holder.bottomMenuUi) {
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                menuParams.height = holder.resources.getDimensionPixelOffset(R.dimen.part_chooser_height)
            } else {
                // Worked example: in BOTH mode, with 2 accessory columns and 3 shade columns, max
                // gives 3. Since that is greater than 1, the wider
                // part_chooser_multiple_columns_width is used. A null mode gives 1 and the single
                // width. Any mode without a branch throws IllegalArgumentException.
                val columns: Int =
                    when (configurationState?.chooserMode) {
                        null -> 1
                        ChooserParams.ChooserMode.ACCESSORIES -> holder.resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
                        ChooserParams.ChooserMode.ACCESSORY_SHADES, ChooserParams.ChooserMode.STRUCTURE_SHADES ->
                            holder.resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                        ChooserParams.ChooserMode.THEMES -> holder.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
                        ChooserParams.ChooserMode.BOTH -> max(
                            holder.resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                            holder.resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                        )
                        else -> throw IllegalArgumentException("Unsupported chooser mode : ${configurationState?.chooserMode}")
                    }
                windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                menuParams.width = holder.resources.getDimensionPixelOffset(
                    if (columns > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
                )
                menuParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // The same colour resource is used as the background and as the tint of the tools
            // container, the opener, the title view and the title's close button, so all of them
            // match the panel.
            holder.backgroundView.setBackgroundResource(backgroundColor)
            holder.toolsContainer.setBackgroundTint(AppCompatResources.getColorStateList(holder.context, backgroundColor))
            holder.toolsOpener.setBackgroundTint(AppCompatResources.getColorStateList(holder.context, backgroundColor))

            val titleController = holder.titleController
            titleController.view.setBackgroundResource(backgroundColor)
            titleController.closeButton.setBackgroundTint(
                AppCompatResources.getColorStateList(titleController.context, backgroundColor)
            )

            holder.backButton.setOnClickListener(ChooserClickListener(0, this))
            (if (holder.resources.getBoolean(R.bool.display_part_chooser_tabs)) {
                holder.closeButton to holder.externalCloseButton
            } else {
                holder.externalCloseButton to holder.closeButton
            }).let { (toolsButton: View, rotateToolsButton: View) ->
                toolsButton.visibility = if (isFullscreen) View.GONE else View.VISIBLE
                toolsButton.setOnClickListener(ToolboxClickListener)
                rotateToolsButton.visibility = View.GONE
            }

            holder.titleController.setImageVisible(isFullscreen, false)

            holder.searchButton.setOnClickListener(ChooserClickListener(1, this))

            // The tab strip reuses `presenter`. With this fragment as data listener,
            // onDataAvailable resyncs the selection whenever the adapter reports data. The setup
            // is registered as a lifecycle listener before apply.
            val recyclerSetup = RecyclerSetup.createLinear(holder.recycler, presenter!!, 0)
            recyclerSetup.setDataListener(this)
            addLifecycleListener(recyclerSetup)
            recyclerSetup.apply()

            // Applies the argument target. On a first view, `configurationTarget` is still null,
            // so the store is not reset. When the same instance creates its view again, the field
            // is set, and an in-app-config target resets the store.
            setConfigurationTarget(getConfigurationTarget())
        }

        return result
    }

    /**
     * Mirrors onAttach so that neither the store nor the controllers keep a reference to this
     * fragment after it detaches.
     */
    override fun onDetach() {
        AppController.interfaceStore.removeListener(this)
        for (controller: ChooserController in chooserControllers.values) {
            controller.removeListener(this)
        }
        chooserControllers.clear()

        super.onDetach()
    }

    fun selectFirstShadesTab() {
        // Picks the first SHADES ChooserTabItem in list order. If there is none yet, the request
        // is deferred through shadesPending rather than dropped.
        val firstTab: TabItemContent? = tabs.firstOrNull { a -> a is ChooserTabItem && a.type == ChooserTab.SHADES }
        if (firstTab != null) {
            selectTab(firstTab, false, false)
        } else {
            shadesPending = true
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The adapter receives this fragment in both constructor parameters. The selector allows
        // several adapter items to be selected at once, which syncSelections relies on.
        presenter = ChooserTabAdapter(this, this)
        selectionController = ActionModeSelector(presenter!!, ActionModeSelector.SelectionMode.MULTIPLE_SELECTION)
    }

    override fun onAccessorySelected(accessory: Accessory) {
        // Only in BOTH mode does choosing an accessory move the chooser to its shades, or defer
        // that move when no shades tab exists yet.
        runOnView { _: ContainerViewHolder ->
            if (configurationState?.chooserMode == ChooserParams.ChooserMode.BOTH) {
                selectFirstShadesTab()
            }
        }
    }

    override fun addAccessory(accessory: Accessory) {
        runOnView { _: ContainerViewHolder ->
            val state: ChooserParams? = configurationState
            // Only BOTH mode reacts. In both branches the old shade tabs are removed first, so
            // tabs of a previous accessory never remain.
            if (state != null && state.chooserMode == ChooserParams.ChooserMode.BOTH) {
                if (accessory.hasShades()) {
                    removeTabsOfMode(ChooserTab.SHADES)
                    val selection = AppController.interfaceStore.configurator()
                        .accessoryShadeInfo(accessory, state.selection!!.configurationId)
                    chooserControllers[ChooserTab.SHADES]!!.setSelectedShade(selection)
                } else {
                    removeTabsOfMode(ChooserTab.SHADES)
                    shadesPending = false
                    refreshTabs()
                }
            }
        }
    }

    override fun clearAccessories() {}

    // The frame lists no accessories: a removal changes none of its tabs.
    override fun removeAccessory(accessory: Accessory) {}

    override fun setAccessoryAt(id: Long, accessory: Accessory?) {
        runOnView { _: ContainerViewHolder ->
            val chooserParams: ChooserParams = configurationState ?: return@runOnView

            val selection = chooserParams.selection
            // Reacts only when the changed slot id equals the selection's configurationId and the
            // accessory's parent location equals rangeStart. A null accessory makes the chain
            // yield null, so it matches only when rangeStart equals null.
            if (selection != null && selection.configurationId == id
                && selection.rangeStart == accessory?.relationship()?.location()?.parentId
            ) {
                removeTabsOfMode(ChooserTab.SHADES)
                shadesPending = false
                refreshTabs()
            }
        }
    }

    override fun showConfiguration(configuration: ItemStep) {}

    /**
     * Always returns the argument target, never the `configurationTarget` field that
     * setConfigurationTarget updates.
     */
    fun getConfigurationTarget(): ConfigurationToolboxTarget = configurationTargetLazy.value

    /**
     * Get a navigation from cache or create it.
     */
    fun getOrCreateNavigation(tab: TabItemContent): ChooserNavigation_Base {
        // Returns the cached navigation when present, so a tab's fragment and its state survive
        // tab switches.
        val fromCache: ChooserNavigation_Base? = navigationCache[tab]
        if (fromCache != null) {
            return fromCache
        }

        // Only ChooserTabItem and TargetsTabItem have navigations; any other tab, such as
        // AllTabItem, throws IllegalArgumentException.
        val created: ChooserNavigation_Base =
            when (tab) {
                is ChooserTabItem -> when (tab.type) {
                    ChooserTab.ACCESSORIES -> ChooserNavigationAccessories()
                    ChooserTab.SHADES -> {
                        // The SHADES navigation receives the tab's section as "TargetedSection".
                        // When the section is null, the argument is left out entirely.
                        val bundle = Bundle().apply { tab.section?.let { putLong("TargetedSection", it) } }
                        ChooserNavigationShades().apply { arguments = bundle }
                    }
                    ChooserTab.THEMES -> ChooserNavigationThemes()
                }
                is TargetsTabItem -> ChooserNavigationTargets()
                else -> throw IllegalArgumentException("Unsupported chooser tab $tab")
            }
        navigationCache[tab] = created
        return created
    }

    /** Back handling when no view is attached: never consumed. */
    private fun handleBackWithoutView(): Boolean = false

    /**
     * The store is reset only when replacing an earlier target with one that uses in-app config.
     * The content choice runs through ChooserContentSelector once the view exists, carrying the
     * reset flag.
     */
    fun setConfigurationTarget(target: ConfigurationToolboxTarget, reset: Boolean = false) {
        if (configurationTarget != null && target.targetType.usesInAppConfig) {
            AppController.interfaceStore.reset()
        }
        configurationTarget = target

        runOnViewCreated(ChooserContentSelector(this, target, reset))
    }

    fun showTargetsIfNeeded(): Boolean =
        if (isSearching()) {
            setConfigurationTarget(getConfigurationTarget())
            true
        } else {
            false
        }

    /**
     * Resets the selection controller, then selects the first adapter item and the current tab.
     */
    fun syncSelections() {
        // Does nothing before onCreate has created the selector. Otherwise the previous selection
        // is finished before anything is reselected.
        val selection = selectionController ?: return
        selection.finishSelection()

        val p: ChooserTabAdapter = presenter!!
        // Selects the first TabItem of the adapter, then one wrapping currentTab. When currentTab
        // is that first tab, the same item is selected twice.
        val a: ChooserTabAdapter.TabItem? = p.items.filterIsInstance<ChooserTabAdapter.TabItem>().firstOrNull()
        val b: ChooserTabAdapter.TabItem? = currentTab?.let { ChooserTabAdapter.TabItem(it) }
        if (a != null) {
            selection.selectItem(a, true)
        }
        if (b != null) {
            selection.selectItem(b, true)
        }
    }

    fun removeTabsOfMode(g: ChooserTab) {
        // Removes only ChooserTabItems of the given type, so a TargetsTabItem survives a removal
        // of any mode.
        tabs.removeAll { a -> a is ChooserTabItem && a.type == g }
    }

    /**
     * Yields the search state of the chooser controller matching the current tab, if any.
     */
    private fun resolveTabState() =
        when (val t = currentTab) {
            // Only a ChooserTabItem maps to a controller. No tab, or a targets or all tab, gives
            // null, which makes callers hide the back and search buttons and the guidance line.
            null -> null
            is ChooserTabItem -> chooserControllers[t.type]
            is TargetsTabItem, is AllTabItem -> null
            else -> throw IllegalArgumentException("Unsupported chooser tab $t")
        }?.shadeChooser

    /**
     * Selects a tab:
     * - The main menu tab only resets the search of the current navigation.
     * - Any other tab clears the group filters, refreshes selections and menu,
     *   and replaces or removes the displayed navigation.
     */
    fun selectTab(tab: TabItemContent?, skipTarget: Boolean, fromTargets: Boolean) {
        // The main menu tab never becomes currentTab. It dismisses the search in the current tab's
        // navigation, creating that navigation if it is not cached yet.
        if (tab?.kind == TabItemContent.Kind.MAIN_MENU) {
            currentTab?.let { a ->
                val base: ChooserNavigation_Base = getOrCreateNavigation(a)
                base.runOnView(ChooserSearchDismisser(base))
            }
            return
        }
        currentTab = tab
        // Any explicit selection overrides a deferred shades request.
        shadesPending = false

        // The group filters of every controller are cleared, not only those of the controller
        // behind the new tab.
        for (n: MutableMap.MutableEntry<ChooserTab, ChooserController> in chooserControllers.entries) {
            n.value.shadeChooser.filtersByGroup.clear()
        }

        // The rest waits until the view exists. It runs in this order: selection sync, then back
        // and search button state, then the fragment transaction.
        runOnViewCreated { holder: ContainerViewHolder ->
            syncSelections()

            runOnViewCreated { it: ContainerViewHolder ->
                val d = resolveTabState()
                val s = d?.shadeSearch
                // The back button shows when the shade search has BACK on. The holder flags record
                // the shown state, so the fade animation runs only when the visibility actually
                // changes.
                val c: Boolean = s != null && s.isOn(ChooserController.Action.BACK)
                if (it.isBackVisible != c) {
                    ViewAnimator(it.backButton, if (c) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
                        .startWithOptionalDelay()
                    it.isBackVisible = c
                }

                val c2 = s != null && s.isOn(ChooserController.Action.SEARCH)
                if (it.isSearchVisible != c2) {
                    ViewAnimator(it.searchButton, if (c2) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
                        .startWithOptionalDelay()
                    it.isSearchVisible = c2
                }
                // The search button is marked activated only when it is visible and the search
                // action is active.
                it.searchButton.isActivated = c2 && s != null && s.isActive(ChooserController.Action.SEARCH)
            }

            // With a tab, ChooserFragmentReplacer reads request, animate and fromLeft and swaps in
            // the navigation. With a null tab, any fragment in mainContent is removed, which
            // leaves the area empty.
            if (tab != null) {
                performTransaction(ChooserFragmentReplacer(this, holder))
            } else {
                childFragmentManager.findFragmentById(holder.mainContent.id)
                    ?.let { fragment: Fragment -> performTransaction(FragmentRemover(fragment)) }
            }
        }
    }

    /**
     * Rebuilds the tabs for the given chooser configuration.
     */
    fun setConfiguration(configuration: ChooserConfiguration?) {
        // Ignores configurations that arrive after the fragment is detached, since requireContext
        // below would fail.
        if (isDetached) {
            return
        }

        // A null configuration clears every tab, including targets. The targets tab is then added
        // again below if still searching.
        if (configuration == null) {
            tabs.clear()
        }

        // While searching, exactly one TargetsTabItem sits at index 0. Otherwise all targets tabs
        // are removed.
        if (isSearching()) {
            if (tabs.filterIsInstance<TargetsTabItem>().isEmpty()) {
                val host: Context = requireContext()
                tabs.add(0, TargetsTabItem(host, getConfigurationTarget().targetType))
            }
        } else {
            tabs.removeAll { a -> a is TargetsTabItem }
        }

        if (configuration != null) {
            val a: ChooserTab = configuration.type
            if (availableModes.contains(a)) {
                val n: ChooserController = chooserControllers[a]!!
                // SHADES gets one tab per shade item of its controller; ACCESSORIES and THEMES get
                // one tab with a null entry. Example: 3 shade items replace the old shade tabs
                // with three ChooserTabItems.
                val childConfigs: List<ChooserEntry?> =
                    when (a) {
                        ChooserTab.ACCESSORIES -> listOf(null)
                        ChooserTab.SHADES -> n.shadeItems.toList()
                        ChooserTab.THEMES -> listOf(null)
                    }
                val items: List<TabItemContent> =
                    childConfigs.asSequence().map { a1 -> ChooserTabItem(configuration, a1) }.toList()
                // Old tabs of this mode are removed and the new ones appended, so the order
                // follows the arrival of configurations after any targets tab.
                removeTabsOfMode(a)
                tabs.addAll(items)
                refreshTabs()

                // A shades tab requested earlier through selectFirstShadesTab is selected now that
                // one exists.
                if (a === ChooserTab.SHADES && shadesPending) {
                    selectFirstShadesTab()
                }
            }
        } else {
            refreshTabs()
        }
    }

    fun getInAppConfigTarget(a: ConfigurationToolboxTarget): ConfigurableTarget<*>? =
        if (a.targetType === ConfigurationToolboxTarget.TargetType.TARGET_SHADES_IN_APP_CONFIG) {
            a.target
        } else {
            null
        }

    /**
     * Updates the displayed tabs:
     * - Shows or hides the tabs recycler and the empty view.
     * - Uses the themes or targets tab as main tab, or adds an "all" tab.
     * - Reselects a tab when the current one is gone or is a targets tab among several tabs.
     * - Drops cached navigations of removed tabs.
     */
    fun refreshTabs() {
        // Does nothing before onCreate.
        val tabsAdapter: ChooserTabAdapter = presenter ?: return
        runOnViewCreated { a: ContainerViewHolder ->
            val b: Boolean = hasTabs && tabs.isNotEmpty()

            if (a.isExpanded != b) {
                ViewAnimator(a.recycler, if (b) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
                    .startWithOptionalDelay()
                a.isExpanded = b
            }

            // With no tabs, the empty view fades in with a message chosen by resolveMode; a null
            // mode leaves it without text. With tabs, it is hidden at once without animation.
            val c: ViewAnimator = if (tabs.isEmpty()) {
                val s: String? =
                    when (resolveMode()) {
                        ChooserTab.ACCESSORIES -> zzds.d0(a, R.string.no_accessory)
                        ChooserTab.SHADES, ChooserTab.THEMES -> zzds.d0(a, R.string.no_shade)
                        else -> null
                    }
                a.mainEmptyView.text = s
                val b1 = ViewAnimator(a.mainEmptyView, AnimationType.ALPHA_IN, null)
                b1.setAnimMode(AnimationMode.ANIMATE)
                b1
            } else {
                val ans = ViewAnimator(a.mainEmptyView, AnimationType.ALPHA_OUT, null)
                ans.setAnimMode(AnimationMode.INSTANT)
                ans
            }
            c.startWithOptionalDelay()
        }

        val a1: MutableList<TabItemContent> = ArrayList()

        // && binds tighter than ||, so the main tab is the first THEMES ChooserTabItem or
        // TargetsTabItem. Otherwise a new AllTabItem is prepended to the adapter list only, never
        // to `tabs`.
        val d: TabItemContent =
            tabs.firstOrNull { aa -> aa is ChooserTabItem && aa.type === ChooserTab.THEMES || aa is TargetsTabItem }
                ?: AllTabItem(!getConfigurationTarget().targetType.includeAccessories).also { a1.add(it) }

        a1.addAll(tabs)
        // Every tab is reset to unselected and compact, then the main tab is marked selected.
        // Example: tabs [accessories, shades] give an AllTabItem that is selected and not compact;
        // a single themes tab is selected and compact.
        for (tab in a1) {
            tab.selected = false
            tab.compact = true
        }

        d.selected = true
        d.compact = tabs.size == 1

        val b = a1.map { ChooserTabAdapter.TabItem(it) }

        // Posted to the adapter's main handler, so submission happens on a later main-thread pass
        // than this call.
        tabsAdapter.mainHandler.post { tabsAdapter.submitItems(b) }

        // Reselects when currentTab is gone, or when it is a targets tab among several. Example:
        // with [targets, accessories] and current targets, accessories is selected with
        // fromTargets true. With no tabs, selectTab(null) empties the content area.
        var reselect: Boolean = !tabs.contains(currentTab)
        if (!reselect && tabs.size > 1 && currentTab?.kind === TabItemContent.Kind.CONFIGURABLE_TARGETS) {
            reselect = true
        }

        if (reselect) {
            val t: TabItemContent? =
                if (tabs.size > 1) {
                    tabs.firstOrNull { it.kind !== TabItemContent.Kind.CONFIGURABLE_TARGETS }
                } else {
                    tabs.firstOrNull()
                }
            selectTab(t, true, currentTab?.kind === TabItemContent.Kind.CONFIGURABLE_TARGETS)
        }
        // filter copies the stale keys first, so removing them does not modify the map while it is
        // being iterated.
        navigationCache.keys.filter { key: TabItemContent -> !tabs.contains(key) }
            .forEach { key: TabItemContent -> navigationCache.remove(key) }
    }

    override fun setSortMode(configuration: ChooserConfiguration) {
        setConfiguration(configuration)
    }

    fun resolveMode(): ChooserTab? =
        when (configurationState?.chooserMode) {
            ChooserParams.ChooserMode.ACCESSORIES, ChooserParams.ChooserMode.BOTH -> ChooserTab.ACCESSORIES
            ChooserParams.ChooserMode.ACCESSORY_SHADES, ChooserParams.ChooserMode.STRUCTURE_SHADES -> ChooserTab.SHADES
            ChooserParams.ChooserMode.THEMES -> ChooserTab.THEMES
            else -> null
        }

    override fun refresh(vararg refreshables: Refreshable) {
        // The given refreshables are not looked at; the whole app implementation is refreshed.
        AppController.getAppImplementation().refresh()
    }

    // Menu

    override fun hideMenu() {
        // The guidance line shows the current controller's subtitle and hides when there is none.
        // Its text is cleared before it expands and set afterwards, so stale text is not shown
        // during the expansion.
        runOnView { it: ContainerViewHolder ->
            val d = resolveTabState()
            val k: String? = d?.subtitle
            val z = k != null
            if (it.isGuidanceVisible != z) {
                if (z) {
                    it.topSelectionView.text = null
                }
                ViewAnimator(
                    it.topSelectionView,
                    if (z) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                    null
                ).startWithOptionalDelay()
                it.isGuidanceVisible = z
            }
            if (z) {
                ViewUtils.setText(it.topSelectionView, k)
            }
        }
    }

    override fun showMenu() {
        // Applies the same back and search button rules as selectTab, for the current tab.
        runOnViewCreated { it: ContainerViewHolder ->
            val d = resolveTabState()
            val s = d?.shadeSearch
            val c: Boolean = s != null && s.isOn(ChooserController.Action.BACK)
            if (it.isBackVisible != c) {
                ViewAnimator(it.backButton, if (c) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
                    .startWithOptionalDelay()
                it.isBackVisible = c
            }

            val c2: Boolean = s != null && s.isOn(ChooserController.Action.SEARCH)
            if (it.isSearchVisible != c2) {
                ViewAnimator(it.searchButton, if (c2) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null)
                    .startWithOptionalDelay()
                it.isSearchVisible = c2
            }
            it.searchButton.isActivated = c2 && s != null && s.isActive(ChooserController.Action.SEARCH)
        }
    }

    override fun clearSearch() {
        // The title stays null unless the guidance resource is on and the current tab has a
        // controller state.
        runOnView { it: ContainerViewHolder ->
            var title: String? = null
            val c: ConfiguratorCloseTitle = it.titleController
            val i = resolveTabState()
            if (i != null) {
                val context: Context = it.context
                if (context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                    val current: ChooserContent? = i.navigation?.currentItem()
                    val text = StringBuilder(20)
                    // With no current item, the title is the search text. Otherwise tablet display
                    // modes use the controller title, falling back to the search text, and a
                    // category label follows on a new line.
                    if (current == null) {
                        text.append(i.searchText ?: "")
                    } else {
                        if (current.displayMode === ChooserContent.DisplayMode.TABLET
                            || current.displayMode === ChooserContent.DisplayMode.SEARCH_RESULTS_TABLET
                        ) {
                            i.title?.let { text.append(it) }
                        }
                        if (text.isEmpty()) {
                            i.searchText?.let { text.append(it) }
                        }
                        val category = current.resolveCategory(i)
                        if (category != null && category.label.isNotEmpty()) {
                            if (text.isNotEmpty()) {
                                text.append('\n')
                            }
                            var categoryString: CharSequence = category.label
                            // Example: a 55-character label loses its first 15 characters and gets
                            // the inn_ellipsize_symbol string in front.
                            if (category.label.length > 40) {
                                // Keep the last 40 characters behind an ellipsis
                                val builder = SpannableStringBuilder(categoryString)
                                builder.delete(0, builder.length - 40)
                                builder.insert(0, zzds.a0(context, R.string.inn_ellipsize_symbol))
                                categoryString = builder
                            }
                            text.append(categoryString)
                        }
                    }
                    if (text.isNotEmpty()) {
                        title = text.toString()
                    }
                }
            }
            c.setTitle(title, true)
        }
    }

    override fun onTabSelected(a: TabItemContent) {
        // Tapping the already selected tab sends a back press to its navigation. A targets tab
        // tapped while searching re-applies the target instead of being selected.
        if (currentTab == a) {
            getOrCreateNavigation(a).onBackPressed()
        } else {
            if (a.kind === TabItemContent.Kind.CONFIGURABLE_TARGETS && showTargetsIfNeeded()) {
                return
            }
            selectTab(a, false, false)
        }
    }

    override fun onBackPressed(): Boolean =
        runIfViewAttached(
            { handleBackWithoutView() },
            { _: ContainerViewHolder, defaultValue: () -> Boolean ->
                val state: ChooserParams? = configurationState
                if (state != null) {
                    // In BOTH mode, back from any tab after the first returns to the first tab.
                    // indexOf gives -1 for an absent currentTab, which is not greater than 0.
                    if (state.chooserMode === ChooserParams.ChooserMode.BOTH && tabs.indexOf(currentTab) > 0 && tabs.isNotEmpty()) {
                        onTabSelected(tabs[0])
                        true
                    } else if (!showTargetsIfNeeded()) {
                        defaultValue()
                    } else {
                        true
                    }
                } else {
                    defaultValue()
                }
            }
        )

    override fun createContentHolder(p1: View): ContainerViewHolder = ContainerViewHolder(p1)

    /**
     * Each data arrival in the tab adapter resyncs the selection with currentTab.
     */
    override fun onDataAvailable() = syncSelections()

    /**
     * Caches view lookups lazily. The visibility flags mirror what the animations last applied, so
     * each toggle animates only on a change.
     */
    class ContainerViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onCreate2(bundle: Bundle?) {
            recycler = findView<RecyclerView>(R.id.fragment_part_chooser_main_buttons)
            // Starts hidden, matching isExpanded = false, so the first refreshTabs with tabs fades
            // it in.
            recycler.visibility = View.GONE

            // On tablets the tools container wraps its content and two corner flags are set from
            // isTablet; on other devices it spans the full width.
            toolsContainer.layoutParams.width =
                if (isTablet) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }

            ViewUtils.applyRoundedCorners(
                toolsContainer,
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                isTablet,
                isTablet,
                false,
                false
            )
            isExpanded = false

            mainEmptyView = findView<TalrerelTextView>(R.id.fragment_part_chooser_main_emptyview)
            // Hidden until refreshTabs finds no tabs.
            mainEmptyView.visibility = View.GONE

            menuButtonTexts.visibility =
                if (resources.getBoolean(R.bool.configurator_menu_button_texts)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            titleController.onCreate2(bundle)

            toolsOpener.setOnClickListener {
                // Each click flips isToolsOpen, expands or collapses the tools container and swaps
                // the arrow: open shows the bottom arrow, closed shows the top arrow.
                isToolsOpen = !isToolsOpen

                val animator = ViewAnimator(
                    this.toolsContainer,
                    if (isToolsOpen) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                    null
                )
                animator.setAnimMode(AnimationMode.ANIMATE)
                animator.startWithOptionalDelay()

                this.toolsOpener.setImageResource(
                    if (isToolsOpen) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
                )
            }
        }

        override fun onDestroy2() {
            titleController
        }

        var isAnimatingHeight: Boolean = false
        var isToolsOpen = false
        lateinit var recycler: RecyclerView
        lateinit var mainEmptyView: TalrerelTextView
        var isBackVisible = false
        var isSearchVisible = false
        var isGuidanceVisible = false
        var isExpanded = false

        // Each lookup runs on first access, which must happen after the layout is inflated.
        val backgroundView by lazy { findView<View>(R.id.fragment_part_chooser_background) }
        val backButton by lazy { findView<View>(R.id.fragment_part_chooser_back) }
        val externalCloseButton by lazy { findView<View>(R.id.fragment_part_chooser_external_close) }

        val menuButtonTexts by lazy { findView<View>(R.id.fragment_part_chooser_close_text) }
        val closeButton by lazy { findView<TalrerelImageButton>(R.id.fragment_part_chooser_close_button) }
        val searchButton by lazy { findView<TalrerelImageButton>(R.id.fragment_part_chooser_search_button) }

        val titleController by lazy { ConfiguratorCloseTitle(findView<View>(R.id.fragment_configurator_close_title_container)) }

        val topSelectionView by lazy { findView<TalrerelTextView>(R.id.fragment_part_chooser_top_selection) }

        val mainContent by lazy { findView<ViewGroup>(R.id.fragment_part_chooser_main_content) }

        val toolsLayout by lazy { findView<TalrerelLinearLayout>(R.id.fragment_part_chooser_tools) }
        val toolsContainer by lazy { findView<TalrerelFrameLayout>(R.id.fragment_part_chooser_tools_container) }
        val toolsOpener by lazy { findView<TalrerelImageButton>(R.id.fragment_part_chooser_tools_opener) }

        val minusIcon by lazy { findView<View>(R.id.fragment_part_chooser_rotate_icon_minus) }
        val plusIcon by lazy { findView<View>(R.id.fragment_part_chooser_rotate_icon_plus) }

        val opacityToggle by lazy { findView<SwitchCompat>(R.id.fragment_part_chooser_opacity) }
        val applyEverywhereToggle by lazy { findView<SwitchCompat>(R.id.fragment_part_chooser_apply_everywhere_toggle) }
    }

    // For ChooserFragmentReplacer.kt: the container holds the navigation its content area shows.
    /** The tab whose navigation the content area shows now. */
    private var shownTab: TabItemContent? = null

    override val chooser: Chooser_Container
        get() = this

    /**
     * Requires a non-null currentTab; selectTab runs the replacer only for a non-null tab.
     */
    override val request: TabItemContent
        get() = currentTab!!

    /**
     * False for the first navigation shown and for the tab already shown; true when switching
     * tabs.
     */
    override val animate: Boolean
        get() = shownTab != null && shownTab != currentTab

    /**
     * Example: with tabs [A, B, C], C shown and A current, 0 < 2 gives true. A null shownTab gives
     * index -1, so the result is false.
     */
    override val fromLeft: Boolean
        get() = tabs.indexOf(currentTab) < tabs.indexOf(shownTab)

    companion object {
        /** The navigation of [request], now the one [chooser] shows. */
        fun getNavigationFor(chooser: Chooser_Container, request: TabItemContent): ChooserNavigation_Base {
            // Records the request before returning its navigation, so animate becomes false until
            // another tab is selected.
            chooser.shownTab = request
            return chooser.getOrCreateNavigation(request)
        }
    }
}
