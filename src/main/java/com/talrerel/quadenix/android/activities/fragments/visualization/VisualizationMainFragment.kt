/*
 * Hosts the visualization (configurator) screen and acts as the single receiver for the many view
 * callbacks it implements. It registers with the MainLogic session in onAttach and unregisters in
 * onDetach. Most callbacks do not touch widgets directly. They hand a lambda or a named action
 * object to helpers inherited from BaseFragment (withViews, withViewsOr, postToViews,
 * withChildFragments), which work on the VisualizationViews holder built in createContentHolder.
 * The catalog, replacement catalog and datasheet fragments all share the tag
 * "MultiCatalogFragmentTag" in the right toolbox container. The gate field tracks the screenshot
 * preview and is read by back handling and toolbox visibility. onAttach and onCreate must run
 * before onCreateView, because they set fullscreenCatalog and recapAdapter, which the later code
 * dereferences.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.internal.measurement.zzds
import app.activities.base.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment
import com.talrerel.quadenix.android.activities.fragments.ViewsActionWithFallback
import com.talrerel.quadenix.android.activities.fragments.ViewsRestoredCallback
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import app.dialogs.InfoDialog as MessageDialogFragment
import app.dialogs.ProjectCreationDialog as ProjectCreationDialogFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.toolbox.ToolboxMenuController
import app.cart.RecapAdapter
import com.talrerel.quadenix.android.help.HelpPreferences
import app.search.panel.ScreenHost as Controller
import com.talrerel.quadenix.android.interfaces.controllers.RecapController
import com.talrerel.quadenix.android.interfaces.help.HelpTarget
import app.model.RecapContent as RecapLine
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.support.AnimationMode
import com.talrerel.quadenix.android.util.FinalizeTargets
import com.talrerel.quadenix.android.util.StepByStepHelp
import app.support.AnimationType as ViewAnimation
import app.support.ViewAnimator
import app.support.ViewUtils
import com.talrerel.quadenix.android.util.panels.items.PanelItem
import com.talrerel.quadenix.android.util.panels.items.PanelItemListener
import com.talrerel.quadenix.android.util.panels.items.PointOfInformationItem
import com.talrerel.quadenix.android.util.recycler.StickyScrollHandler
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.database.Database
import app.database.tables.CompaniesTable
import com.talrerel.quadenix.core.database.cache.types.CacheTypes
import app.configurator.presenter.ConfigOpenRequest
import app.configurator.presenter.ToolboxView
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.Toolbox
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.ToolboxState
import com.talrerel.quadenix.core.logic.controllers.finalize.FinalizeTarget
import com.talrerel.quadenix.core.logic.main.MainLogic
import app.project.actions.ProjectManager.ProjectAction
import com.talrerel.quadenix.core.logic.state.ProjectState
import com.talrerel.quadenix.core.logic.views.ArView
import com.talrerel.quadenix.core.logic.views.CatalogView
import com.talrerel.quadenix.core.logic.views.HelpView
import com.talrerel.quadenix.core.logic.views.InputView
import com.talrerel.quadenix.core.logic.views.ProjectView
import app.visualization.ar.ScreenshotView
import app.visualization.ar.ArStateRunnable as ArButtonsUpdater
import app.visualization.ar.ArCorePopupDismissListener as ArCoreDialogListener
import app.listeners.ActionListener
import app.listeners.ConfigurationListener
import com.talrerel.quadenix.core.logic.views.TopBannerView
import com.talrerel.quadenix.core.logic.views.VisualizationView
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import com.talrerel.quadenix.core.utils.MutablePair
import app.secure.prefs.AppParameters as SettingsStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * One fragment implements the visualization, project, screenshot, input, catalog, help, AR,
 * panel-item, top-banner, help-target and camera-mode interfaces, so the session can reach every
 * part of this screen through the one object it registers in onAttach.
 */
class VisualizationMainFragment : BaseFragment<VisualizationViews>(), VisualizationView, ProjectView, ScreenshotView,
    InputView, CatalogView, HelpView, ArView, PanelItemListener,
    TopBannerView, HelpTarget, app.listeners.CameraModeListener {

    /**
     * Built in onCreate with a per-item width. onCreateView and updateTopBanner dereference it
     * with !!, so they must not run before onCreate.
     */
    var recapAdapter: RecapAdapter? = null
    /**
     * Read from R.bool.enable_configurator_fullscreen_catalog in onAttach. Every catalog open and
     * close passes it as the third argument of toolboxTransaction.
     */
    var fullscreenCatalog: Boolean = false
    var viewAction: ((VisualizationViews) -> Unit)? = null
    /**
     * Holds whether the screenshot preview is open. onBackPressed closes it first, and
     * updateToolboxVisibility keeps the toolbox visible while it is open.
     */
    val gate = ViewGate()
    /**
     * first is a pending flag and second the saved Bundle to use. onResume reads both and retries
     * initialization with AnimationMode.INSTANT while first is true.
     */
    val viewInitializationPending: MutablePair<Boolean, Bundle?> = MutablePair(false, null)

    override fun isBottomBarShown(): Boolean {
        return false
    }

    override fun isShowingTabs(): Boolean {
        return true
    }

    /**
     * Fills the step-by-step help panel for one step. The panel layout is driven by the ordinal of
     * step.page.type, and the progress row comes from step.index and step.stepCount.
     */
    fun bindStepHelp(view: View, step: StepByStepHelp.Step) {
        val title = view.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
        val titleDivider = view.findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
        val text = view.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
        val photo = view.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
        val close = view.findViewById<View>(R.id.fragment_visualization_step_help_close)
        val progressTitle = view.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        val progressBar = view.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
        val nextButton = view.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
        // Ordinal 0 shows the title, divider and text with the photo hidden. Ordinals 1 and 2 hide
        // the text widgets and show the photo, loading tuto_ar or tuto_360 respectively. Any other
        // ordinal throws, so a new page type needs a branch here.
        when (step.page.type.ordinal) {
            0 -> {
                title.visibility = View.VISIBLE
                titleDivider.visibility = View.VISIBLE
                text.visibility = View.VISIBLE
                photo.visibility = View.GONE
                title.text = step.title
                text.text = step.text
            }
            1 -> {
                title.visibility = View.GONE
                titleDivider.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                // The Glide request is built from a drawable resource id with this fragment as the
                // lifecycle owner, then handed to the custom image view to load.
                val request: RequestBuilder<Drawable> = Glide.with(this).load(R.drawable.tuto_ar)
                photo.set(request)
            }
            2 -> {
                title.visibility = View.GONE
                titleDivider.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                val request: RequestBuilder<Drawable> = Glide.with(this).load(R.drawable.tuto_360)
                photo.set(request)
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${step.page.type}")
        }
        // A new close listener is set on each bind, so rebinding replaces the previous one rather
        // than adding to it.
        close.setOnClickListener(StepHelpCloseListener(this))
        // step.index is zero-based and is shifted to a one-based number. For example, index 2 of
        // stepCount 5 gives "3/5" in the label and a bar at 3 of max 5.
        val stepNumber = step.index + 1
        val progress = StringBuilder(16)
            .append(zzds.b0(this, R.string.step)).append(" ")
            .append(stepNumber).append("/").append(step.stepCount).toString()
        progressTitle.text = progress
        progressBar.max = step.stepCount
        progressBar.progress = stepNumber
        // The button uses R.string.next until the last step. With stepCount 5, stepNumber 3 gives
        // next and stepNumber 5 gives close.
        nextButton.text = zzds.b0(this, if (stepNumber < step.stepCount) R.string.next else R.string.close)
        // The next listener gets the step itself, so it can tell which step it is leaving.
        nextButton.setOnClickListener(StepHelpNextListener(this, step))
    }

    /**
     * Accepts a null step; updateTutorial calls it with null.
     */
    fun closeStepHelp(step: StepByStepHelp.Step?) {
        withViews(CloseStepHelpAction(this, step))
    }

    /**
     * Accepts a null step; updateTutorial calls it with null when the tutorial state ordinal is 1.
     */
    fun openStepHelp(step: StepByStepHelp.Step?) {
        withViews(OpenStepHelpAction(this, step))
    }

    /**
     * Maps the input ordinal to a finalize target: 1 gives CART, 10 gives the send target and 11
     * gives the export target, both built from the context. Any other ordinal throws. The !!
     * throws if FinalizeTargets returns null for the context. recapController uses the same three
     * ordinals.
     */
    fun finalizeProject(input: ActionListener.Action) {
        val target: FinalizeTarget
        when (input.ordinal) {
            1 -> target = FinalizeTarget.CART
            10 -> {
                val context = requireContext()
                target = FinalizeTargets.sendTarget(context)!!
            }
            11 -> {
                val context = requireContext()
                target = FinalizeTargets.exportTarget(context)!!
            }
            else -> throw IllegalArgumentException("Unsupported input : $input")
        }
        // The original input is passed along with the target, so the finalizer still knows which
        // of the three actions started it.
        MainLogic.finalizer().finalize(target, input)
    }

    fun initializeViews(savedState: Bundle?, mode: AnimationMode) {
        // DeferViewInitialization keeps the saved state for the fallback case. ViewInitialization
        // is applied with the requested animation mode when the views are present. onResume
        // repeats this call with INSTANT when viewInitializationPending is set.
        withViewsOr(DeferViewInitialization(this, savedState), ViewInitialization(this, mode))
    }

    fun startHelp() {
        // Same action as the CONFIGURATOR_SCREEN_ID branch of onHelpRequested.
        withViews(HelpStarter(this))
    }

    // Runs the action on the views when they exist, the fallback otherwise
    fun withViewsOrRun(fallback: () -> Unit, action: (VisualizationViews) -> Unit) {
        // The fallback is used twice: as the withViewsOr fallback and inside
        // ViewsActionWithFallback together with the action.
        withViewsOr(fallback, ViewsActionWithFallback(action, fallback))
    }

    override fun closeRecap(recapStyle: TopBannerView.RecapStyle) {
        // Like the other show/hide callbacks in this class, this passes a stateless action object
        // to withChildFragments. Unlike openRecap, recapStyle is not passed on.
        withChildFragments(action = CloseRecapAction)
    }

    override fun showCatalogTags() {
        withChildFragments(action = ShowCatalogTagsAction)
    }

    override fun hideBottomPanel() {
        withChildFragments(action = HideBottomPanelAction)
    }

    /**
     * OpenSavedProjectAction is built around the saved project, so the action offered with the
     * message refers to that project. The strings and flags are passed to zzds.T as they stand.
     */
    override fun onProjectSaved(project: Project) {
        zzds.T(host().activity(),
                zzds.b0(this, R.string.sentence_success_saved), 0,
                zzds.b0(this, R.string.open_project),
                OpenSavedProjectAction(project), false)
    }

    override fun showBottomPanel() {
        withChildFragments(action = ShowBottomPanelAction)
    }

    /**
     * Two screen ids are handled. CONFIGURATOR_SCREEN_ID starts the help and returns true, which
     * consumes the request. The step-by-step id only advances the configurator's help step and
     * still returns false. Every other id returns false.
     */
    override fun onHelpRequested(screenId: Any?): Boolean {
        if ("CONFIGURATOR_SCREEN_ID" == screenId) {
            withViews(HelpStarter(this))
            return true
        }
        if ("MainVisualizationFragmentStepByStepHelp" == screenId) {
            MainLogic.session().configurator().nextHelpStep()
        }
        return false
    }

    override fun showCameraModes() {
        withChildFragments(action = ShowCameraModesAction)
    }

    /**
     * A press first closes the screenshot preview if the gate is open, and that consumes it.
     * Otherwise the toolbox visibility is refreshed and false lets the host handle back.
     */
    override fun onBackPressed(): Boolean {
        if (gate.close()) {
            return true
        }
        updateToolboxVisibility()
        return false
    }

    /**
     * Ordinal 1 resolves the RECAP_CART controller and ordinals 10 and 11 resolve RECAP_SEND. A
     * null source and any other ordinal throw the same exception.
     */
    fun recapController(source: ActionListener.Action?): RecapController {
        if (source != null) {
            val controllerId: Controller.Destination
            when (source.ordinal) {
                1 -> controllerId = Controller.Destination.RECAP_CART
                10, 11 -> controllerId = Controller.Destination.RECAP_SEND
                else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
            }
            // The host controller is cast to RecapController and initialized lazily on first use.
            // Later calls return it without calling init again.
            val controller = host().controller(controllerId) as RecapController
            if (!controller.isInitialized()) {
                controller.init()
            }
            return controller
        }
        throw IllegalArgumentException("Unsupported project finalize source : $source")
    }

    override fun onRecapFileReady(file: File, source: ActionListener.Action) {
        // The ready file goes to the controller picked by the same source, so a cart recap and a
        // send recap reach different controllers.
        recapController(source).onFileReady(file, source)
    }

    /**
     * Dispatch by input ordinal: 1, 10 and 11 finalize the project; 90 finishes the activity; 5
     * opens the camera-modes menu; 28, 29 and 30 open the configurator, end-action and general
     * menus. Every other ordinal does nothing. All branches run inside the withViews lambda,
     * including those that do not use views.
     */
    override fun onInput(input: ActionListener.Action) {
        withViews { views ->
            val ordinal: Int = input.ordinal
            if (ordinal == 1) {
                finalizeProject(input)
                return@withViews
            } else if (ordinal != 5) {
                if (ordinal == 90) {
                    requireActivity().finish()
                    return@withViews
                }
                if (ordinal == 10 || ordinal == 11) {
                    finalizeProject(input)
                    return@withViews
                }
                when (ordinal) {
                    // Each menu is shown over views.buttonContainers with the third argument true
                    // and no extra argument.
                    28 -> views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_CONFIGURATOR, true, null)
                    29 -> views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_END_ACTIONS, true, null)
                    30 -> views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_GENERAL, true, null)
                    else -> return@withViews
                }
            } else {
                views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.CAMERA_MODES, true, null)
            }
        }
    }

    /**
     * When the session mode uses the camera and the IS_AR_CORE_AVAILABLE preference is true, the
     * method returns without touching the 3D fragment. In every other case the toggle is applied.
     */
    fun set3DActive(active: Boolean) {
        if (MainLogic.session().state().mode.useCamera()) {
            val context = requireContext()
            if (SettingsStore.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
                return
            }
        }
        // Without a child fragment in R.id.fragment_visualization_3d there is nothing to toggle,
        // and the call is silently skipped.
        val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (fragment != null) {
            // The toggle runs as a Completable on the computation scheduler and is added to
            // taskQueue under the key "3DState". resume3D and pause3D both end up here with true
            // and false.
            taskQueue.add("3DState", Completable.fromRunnable(Visualization3DToggle(fragment, this, active))
                    .subscribeOn(Schedulers.computation()).subscribe())
        }
    }

    /**
     * Opens the multi-catalog in the right toolbox container. When a configuration is given, it is
     * preselected as a COLLECTION item for its furniture's catalog and company. When bookmarks are
     * enabled, a BOOKMARKS item is also passed. The root item is always the top-level item for the
     * views' context.
     */
    override fun openCatalog(configWithCollection: Configuration?, category: Category) {
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            var bookmarksItem: CatalogItem? = null
            val selectedItem: CatalogItem? = if (configWithCollection != null) {
                // The pair keeps both the furniture id and the configuration, so the catalog can
                // match the product and its current setup.
                val pair = CatalogItem.ConfigurationPair(configWithCollection.furniture().id())
                pair.configuration = configWithCollection
                // The company is looked up from the COMPANIES cache by the furniture's catalog;
                // Database.instance must be set or !! throws.
                val companyCache = Database.instance!!.caches.get(CacheTypes.Kind.COMPANIES) as CompaniesTable
                val company = companyCache.findCompanyByCatalog(configWithCollection.furniture().catalog())
                CatalogItem(CatalogItem.DisplayMode.COLLECTION, configWithCollection.furniture().catalog(),
                        company,
                        collection = configWithCollection.collection(),
                        configurationPair = pair)
            } else {
                null
            }
            val mode = Controller.Destination.MULTI_CATALOG_IN_VISUALIZATION
            val rootItem = CatalogItem.createTopLevel(views.context)
            DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
            // When bookmarks are enabled, a null catalog from getCatalog(false) makes catalog!!
            // throw inside the child-fragment action.
            if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
                val catalog: Catalog? = DataLayer.instance!!.catalogs().getCatalog(false)
                val companyCache = Database.instance!!.caches.get(CacheTypes.Kind.COMPANIES) as CompaniesTable
                val company = companyCache.findCompanyByCatalog(catalog!!)
                bookmarksItem = CatalogItem(CatalogItem.DisplayMode.BOOKMARKS, catalog, company)
            }
            val multiCatalogFragment = MultiCatalogFragment.newInstance(mode, rootItem, selectedItem, bookmarksItem)
            // commitNow adds the fragment synchronously, so a close call that follows can already
            // find it by "MultiCatalogFragmentTag".
            views.toolboxTransaction(fm, false, fullscreen).add(R.id.visualization_toolbox_right_container, multiCatalogFragment, "MultiCatalogFragmentTag").commitNow()
        }
    }

    fun updateToolboxVisibility() {
        // The host toolbox is hidden only when the gate is closed and the configurator mode is
        // NO_TOOLBOX. With the gate open, setToolboxHidden gets false even in NO_TOOLBOX mode.
        withViews { _ ->
            val noToolbox =
                MainLogic.session().configurator().toolboxMode() == Toolbox.Mode.NO_TOOLBOX
            host().setToolboxHidden(!gate.isOpen && noToolbox)
        }
    }

    override fun hideCategoryChooser() {
        withChildFragments(action = HideCategoryChooserAction)
    }

    override fun resume3D() {
        set3DActive(true)
    }

    override fun setArEnabled(enabled: Boolean) {
        // AR enablement is posted to the views instead of run at once, as are the other AR, camera
        // and lighting changes below.
        postToViews(ArEnabledAction(enabled))
    }

    override fun showPriceDetails() {
        withChildFragments(action = ShowPriceDetailsAction)
    }

    override fun hidePriceDetails() {
        withChildFragments(action = HidePriceDetailsAction)
    }

    /**
     * Shows the Ralralix overlay. The overlay container is emptied first, so only the new fragment
     * remains. The fragment is added with fade animations under "RalralixFragmentTag", then the
     * container itself fades in. hideRalralix removes it by that tag.
     */
    override fun showRalralix() {
        withActivityFragments { _, fm ->
            val baseActivity = activity as BaseActivity
            val fragment = RalralixFragment()
            baseActivity.overlayContainer().removeAllViews()
            fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(baseActivity.overlayContainer().id, fragment, "RalralixFragmentTag").commitNow()
            val container = baseActivity.overlayContainer()
            ViewAnimator(container, ViewAnimation.ALPHA_IN, null).start()
        }
    }

    /**
     * Opens the catalog to pick a replacement for toReplace. It uses the REPLACEMENT destination
     * and a COLLECTION_FOR_REPLACEMENT item, with no root or bookmarks item. It reuses the shared
     * tag and container, so closeCatalog, closeReplacementCatalog and closeDatasheet can each
     * remove it.
     */
    override fun openReplacementCatalog(toReplace: Configuration) {
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            val pair = CatalogItem.ConfigurationPair(toReplace.furniture().id())
            pair.configuration = toReplace
            val companyCache = Database.instance!!.caches.get(CacheTypes.Kind.COMPANIES) as CompaniesTable
            val company = companyCache.findCompanyByCatalog(toReplace.furniture().catalog())
            val multiCatalogFragment = MultiCatalogFragment.newInstance(
                    Controller.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
                    collectionItem = CatalogItem(CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT,
                            toReplace.furniture().catalog(),
                            company,
                            collection = toReplace.collection(),
                            configurationPair = pair))
            views.toolboxTransaction(fm, false, fullscreen).add(R.id.visualization_toolbox_right_container, multiCatalogFragment, "MultiCatalogFragmentTag").commitNow()
        }
    }

    override fun closeToolbox(animated: Boolean) {
        withChildFragments(action = CloseToolboxAction)
    }

    override fun closeCatalog() {
        // Removes whatever fragment holds "MultiCatalogFragmentTag" through the toolbox
        // transaction. If none is there, nothing happens.
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            val findFragmentByTag = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (findFragmentByTag != null) {
                views.toolboxTransaction(fm, false, fullscreen).remove(findFragmentByTag).commitNow()
            }
        }
    }

    override fun showProjectCreation() {
        // The creation dialog is built for the current project and gets this fragment as its
        // listener. It is shown through the fragment manager passed to the withFragments lambda.
        withFragments(true) { _, fm ->
            val context = requireContext()
            val dialog = ProjectCreationDialogFragment.newInstance(context, MainLogic.session().state().projectState.project)
            dialog.setListener(this)
            dialog.show(fm, "VisualizationProjectCreation")
        }
    }

    override fun showLoading() {
        withViews(ShowLoadingAction)
    }

    override fun showConfigurationTools() {
        withChildFragments(action = ShowConfigurationToolsAction)
    }

    override fun clearSelection() {
        // Selecting null clears the configurator's current selection.
        MainLogic.session().configurator().select(null)
    }

    override fun hideConfigurationTools() {
        withChildFragments(action = HideConfigurationToolsAction)
    }

    override fun pause3D() {
        set3DActive(false)
    }

    override fun openRecap(recapStyle: TopBannerView.RecapStyle) {
        // Unlike closeRecap, the requested recap style travels with the action object.
        withChildFragments(action = OpenRecapAction(recapStyle))
    }

    override fun hideLoading() {
        withViews(HideLoadingAction)
    }

    override fun showEffectResult(effectResult: File) {
        withChildFragments(action = ShowEffectResultAction(effectResult))
    }

    override fun onArStarted() {
        postToViews(ArStartedAction)
    }

    override fun showTouchBlocker() {
        withViews(ShowTouchBlockerAction)
    }

    /**
     * Refreshes camera state on every call. The ARCore-unsupported dialog is considered only while
     * the AR_CORE_COMPATIBILITY_POPUP preference is false, which this method only reads. It is
     * shown when R.bool.enable_arcore_support is true and IS_AR_CORE_AVAILABLE is false.
     */
    override fun onCameraReady() {
        refreshCameraState()
        val context = requireContext()
        if (!SettingsStore.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val arCoreAvailable = SettingsStore.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            if (resources.getBoolean(R.bool.enable_arcore_support) && !arCoreAvailable) {
                val title = zzds.b0(this, R.string.information)
                val message = zzds.b0(this, R.string.arcore_unsupported)
                val positiveText = zzds.b0(this, R.string.ok)
                // The dialog gets its texts through argument keys, has no cancel button and cannot
                // be cancelled, so it closes only through its positive button. That button's
                // listener holds this fragment.
                val dialog = MessageDialogFragment()
                val bundle = Bundle()
                bundle.putString("TitleKey", title)
                bundle.putString("MessageKey", message)
                bundle.putString("PositiveTextKey", positiveText)
                bundle.putBoolean("CancelButtonKey", false)
                dialog.arguments = bundle
                dialog.isCancelable = false
                dialog.positiveListener = ArCoreDialogListener(this)
                dialog.show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
            }
        }
    }

    /**
     * Panel selection and deselection need no handling on this screen.
     */
    override fun onItemSelected(item: PanelItem) {}

    override fun onItemDeselected(item: PanelItem) {}

    override fun showPointOfInformation(point: PointOfInformation) {
        // This fragment is passed as the first argument when the point-of-information panel item
        // is shown with animation.
        withChildFragments { views, _ ->
            views.panels().show(this, PointOfInformationItem(point), AnimationMode.ANIMATE)
        }
    }

    override fun onArStopped() {
        postToViews(ArStoppedAction)
    }

    /**
     * Rebuilds the top banner from the project state. It computes the title, the price and the
     * banner visibility, then animates the recap, price and title sections from their stored shown
     * flags to the new values. Each stored flag is updated right after its animation. refreshRecap
     * also replaces the recap list contents.
     */
    override fun updateTopBanner(bannerState: ConfigurationListener.BannerState, refreshRecap: Boolean, recap: TopBannerRecap?) {
        withViews { views ->
            val banner: TopBanner = views.topBanner()
            val adapter = recapAdapter!!
            val project: ProjectState = MainLogic.session().state().projectState
            // An empty price list is passed as null here and in the price string below.
            val displayPrice = project.project.displayPrice(if (project.priceLists.isEmpty()) null else project.priceLists)
            val visible = bannerState != ConfigurationListener.BannerState.DISABLED
            val hasName = project.isSaved() && project.project.name().length > 0
            val hasSelection = !project.selectedConfigurations().isEmpty()
            // The title is picked as follows. A saved, named project with nothing selected shows
            // the project name. Otherwise a selected configuration shows its furniture name, or ""
            // when that name is null or blank. A non-empty selection without one shows the count
            // and the multiple-selection text, for example "3 " plus that text. Otherwise the
            // N-products format is applied to the basic configuration count.
            val title: String = if (hasName && !hasSelection) {
                project.project.name()
            } else {
                val configuration = project.selectedConfiguration()
                if (configuration != null) {
                    val name = configuration.furniture().name()
                    if (name == null || name.isBlank()) "" else name
                } else if (hasSelection) {
                    StringBuilder(50).append(project.selectedConfigurations().size)
                        .append(" ")
                        .append(Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE))
                        .toString()
                } else {
                    val format = Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                    String.format(format, project.project.basicConfigurations().size)
                }
            }
            // The price toggle counts only when the banner enables it and the project's price
            // visibility is not HIDDEN.
            val showPriceToggle = banner.priceToggleEnabled && project.priceVisibility() != ProjectState.PriceVisibility.HIDDEN

            // The banner stays visible if any of the four conditions holds. It hides only when the
            // state is DISABLED, no price is shown, the title is blank and there is no price
            // toggle.
            banner.setVisible(visible || displayPrice || !title.isBlank() || showPriceToggle, AnimationMode.ANIMATE)
            val priceMode = if (project.project.hasConfigurationWithVariants()) TopBanner.PriceMode.INDICATIVE_PRICE_VARIANTS else TopBanner.PriceMode.INDICATIVE_PRICE_SIMPLE
            // The price label and layout are redone only when the mode changes between the variant
            // and simple indicative modes, not on every banner update.
            if (priceMode != banner.priceMode) {
                banner.priceMode = priceMode
                banner.updatePriceLabel()
                banner.updateLayout()
            }
            // Animates the recap view from its stored shown flag to the new value, then stores the
            // new value.
            banner.animateChange(banner.recapShown, visible, banner.recapView(), banner.recapEnterTransition, banner.recapExitTransition, null)
            banner.recapShown = visible
            if (refreshRecap) {
                if (recap == null) {
                    val empty: List<RecapAdapter.RecapItem> = emptyList()
                    // Submission is posted to the recycler view's queue, so the list updates after
                    // the current frame work. A null recap empties it.
                    adapter.recyclerView.post { adapter.submitItems(empty) }
                } else {
                    val items = ArrayList<RecapAdapter.RecapItem>()
                    for (recapItem in RecapLine.from(recap.items, false)) {
                        items.add(RecapAdapter.RecapItem(adapter, recapItem))
                    }
                    adapter.recyclerView.post { adapter.submitItems(items) }
                }
            }
            // HIDDEN collapses the recap container, and other states expand it. The 300 ms height
            // animation, decelerating or overshooting, runs only while the recap is shown.
            val collapse = bannerState == ConfigurationListener.BannerState.HIDDEN
            if (banner.recapShown) {
                val animation = if (collapse) ViewAnimation.COLLAPSE_HEIGHT else ViewAnimation.EXPAND_HEIGHT
                val interpolator: BaseInterpolator = if (collapse) DecelerateInterpolator() else OvershootInterpolator()
                val recapAnimator = ViewAnimator(banner.recapContainer.value, animation, null)
                recapAnimator.interpolator = interpolator
                recapAnimator.duration = 300L
                recapAnimator.start()
            }
            // The expand button always fades out. Its end action receives the collapse flag, so
            // the button is updated after the fade finishes.
            val expandAnimator = ViewAnimator(banner.expandButton(), ViewAnimation.ALPHA_OUT, null)
            expandAnimator.endAction = ExpandButtonUpdater(banner, collapse)
            expandAnimator.start()

            // The price string is computed only when the price is displayed; otherwise the updater
            // gets "".
            val price = if (displayPrice) {
                project.project.getTotalPriceAsStringWithMoneySymbol(if (project.priceLists.isEmpty()) null else project.priceLists)
            } else {
                ""
            }
            banner.animateChange(
                banner.priceShown,
                displayPrice,
                banner.priceContainer(),
                banner.transition,
                banner.transition,
                PriceTextUpdater(banner, price)
            )
            banner.priceShown = displayPrice

            val showTitle = !title.isBlank()
            banner.animateChange(
                banner.titleShown,
                showTitle,
                banner.titleContainer(),
                banner.transition,
                banner.transition,
                TitleTextUpdater(banner, title)
            )
            banner.titleShown = showTitle
        }
    }

    override fun hideTouchBlocker() {
        withViews(HideTouchBlockerAction)
    }

    override fun showConfigurationDetails(configuration: Configuration) {
        withChildFragments(action = ShowConfigurationDetailsAction(configuration))
    }

    override fun resetCamera() {
        withViews(ResetCameraAction)
    }

    override fun isBusy(): Boolean {
        // A busy configurator answers true without consulting the views. Otherwise the
        // BusyWithoutViews or BusyWithViews object decides, and the result is cast to Boolean.
        return if (MainLogic.session().configurator().isBusy()) {
            true
        } else withViewsOr(BusyWithoutViews, BusyWithViews) as Boolean
    }

    override fun createContentHolder(view: View): VisualizationViews {
        // Gives BaseFragment the VisualizationViews holder built on the inflated view; every
        // withViews-style call works on this holder.
        return VisualizationViews(view)
    }

    override fun onScreenshotSaved() {
        // ScreenshotPreviewAction receives the gate, so opening the preview from the message is
        // tied to the same flag that back handling reads.
        zzds.T(host().activity(),
                zzds.b0(this, R.string.screenshot_saved), 0,
                zzds.b0(this, R.string.see_screenshot), ScreenshotPreviewAction(gate),
                false)
    }

    /**
     * Auto help needs both R.bool.enable_configurator_auto_help and HelpPreferences agreeing that
     * the configurator help should still be shown.
     */
    override fun showAutoHelp() {
        if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
            val context = requireContext()
            if (HelpPreferences.shouldShow(context, "CONFIGURATOR_SCREEN_ID")) {
                host().showHelp("CONFIGURATOR_SCREEN_ID")
            }
        }
    }

    /**
     * Opens the datasheet of the configuration's furniture in the shared catalog slot. If no
     * company matches the catalog, it returns without adding any fragment. Unlike openCatalog, the
     * pair carries only the furniture id.
     */
    override fun openDatasheet(configuration: Configuration) {
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            val furniture: CategoryChild = configuration.furniture()
            val type = CatalogItem.DisplayMode.DATASHEET
            val catalog = furniture.catalog()
            val companyCache = Database.instance!!.caches.get(CacheTypes.Kind.COMPANIES) as CompaniesTable
            val company: Company = companyCache.findCompanyByCatalog(furniture.catalog()) ?: return@withChildFragments
            val pair = CatalogItem.ConfigurationPair(furniture.id())
            val multiCatalogFragment = MultiCatalogFragment.newInstance(
                    Controller.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                    CatalogItem(type, catalog,
                            company,
                            configurationPair = pair))
            views.toolboxTransaction(fm, false, fullscreen).add(R.id.visualization_toolbox_right_container, multiCatalogFragment, "MultiCatalogFragmentTag").commitNow()
        }
    }

    /**
     * Same removal as closeCatalog, by the shared tag.
     */
    override fun closeReplacementCatalog() {
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            val findFragmentByTag = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (findFragmentByTag != null) {
                views.toolboxTransaction(fm, false, fullscreen).remove(findFragmentByTag).commitNow()
            }
        }
    }

    /**
     * Posted to the views. A tutorial state ordinal of 1 shows the touch intercept view, marks the
     * configurator help as shown and opens step help. Any other ordinal hides the intercept view
     * and closes step help.
     */
    override fun updateTutorial() {
        postToViews { views ->
            val tutorialState = MainLogic.session().state().tutorialState
            if (tutorialState.ordinal != 1) {
                views.touchInterceptView.visibility = View.GONE
            } else {
                views.touchInterceptView.visibility = View.VISIBLE
                HelpPreferences.markShown(views.context, "CONFIGURATOR_SCREEN_ID")
            }
            if (tutorialState.ordinal != 1) {
                closeStepHelp(null)
            } else {
                openStepHelp(null)
            }
        }
    }

    override fun onProjectAction(action: ProjectAction) {
        // The action is applied to the current project state through the finalizer.
        MainLogic.finalizer().perform(MainLogic.session().state().projectState, action)
    }

    /**
     * Registration here is paired with unregister in onDetach. fullscreenCatalog is set before any
     * catalog can be opened.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fullscreenCatalog = resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        MainLogic.session().register(this)
    }

    /**
     * Starts the session tracker and sizes recap items before any view exists. Each item width is
     * the larger of the dimension resource and one sixth of the display width. For example, a 1080
     * px wide display gives 180, so a 200 px dimension wins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainLogic.session().tracker().start()
        val point = Point()
        val activity: Activity = requireActivity()
        val windowManager: WindowManager = activity.windowManager
        windowManager.defaultDisplay.getSize(point)
        recapAdapter = RecapAdapter(this, Math.max(resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width), point.x / 6))
    }

    /**
     * Chooses the layout with the album side view when album support is enabled. The album
     * fragment is added only when there is no saved state, because on recreation the child
     * fragment manager restores it.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: Int = if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            R.layout.fragment_visualization__with_sideview
        } else {
            R.layout.fragment_visualization
        }
        val visualizationView = inflater.inflate(layout, group, false)
        if (layout == R.layout.fragment_visualization__with_sideview && savedInstanceState == null) showAlbumSideview()
        // The view state is created before withViews runs below, and that block uses
        // views.topBanner() and the buttons.
        viewState.create(visualizationView, savedInstanceState, ViewsRestoredCallback(this))
        withViews { views ->
            host().attachTopBanner(views.topBanner())
            // The click listeners differ only by their id: 0 close, 1 help, 2 settings, 3 chat, 4
            // screenshot close.
            views.closeButton.setOnClickListener(VisualizationClickListener(0, this))
            views.helpButton.setOnClickListener(VisualizationClickListener(1, this))
            views.settingsButton.setOnClickListener(VisualizationClickListener(2, this))
            views.chatButton.setOnClickListener(VisualizationClickListener(3, this))
            views.screenshot.close.setOnClickListener(VisualizationClickListener(4, this))

            val recapList: RecyclerView = views.topBanner().recapList.value
            // The sticky scroll handler is bound to the view lifecycle, not to the fragment, so it
            // follows view destruction and recreation. It is enabled and started here.
            val stickyRecyclerScrollHandler = StickyScrollHandler.create(recapList, recapAdapter!!, 0)
            stickyRecyclerScrollHandler.enabled = true
            viewLifecycleOwner.lifecycle.addObserver(stickyRecyclerScrollHandler)
            stickyRecyclerScrollHandler.start()
            ViewUtils.onLayout(visualizationView, ViewsLaidOutListener(this))
        }
        return visualizationView
    }

    override fun onDestroyView() {
        // The views are detached from the host before super.onDestroyView tears them down.
        withViews { views -> host().detachViews(views) }
        super.onDestroyView()
    }

    override fun onDetach() {
        MainLogic.session().unregister(this)
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        withViews(ResumeViewsAction)
        // A pending initialization is retried on each resume with INSTANT animation and the stored
        // Bundle, until something clears the pending flag.
        if (this.viewInitializationPending.first) {
            val savedState = this.viewInitializationPending.second
            withViewsOr(DeferViewInitialization(this, savedState),
                    ViewInitialization(this, AnimationMode.INSTANT))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The views write their state into outState after the superclass has saved its own.
        withViews(SaveViewsStateAction(outState))
    }

    override fun onStop() {
        // The views are stopped before super.onStop runs.
        withViews(StopViewsAction)
        super.onStop()
    }

    override fun refreshButtons() {
        withViews(RefreshButtonsAction)
    }

    override fun setSelectionMode(enabled: Boolean) {
        withChildFragments(action = SelectionModeAction(enabled))
    }

    /**
     * Shows the recap controller's panel in the right toolbox container when it is not already
     * shown, then sends the given state. source must be 1, 10 or 11, or recapController throws.
     */
    override fun sendProject(stateToSend: ProjectState, source: ActionListener.Action) {
        val controller = recapController(source)
        val panel = recapController(source).panel()
        if (!panel.isShown()) {
            panel.show(panelFragmentManager, R.id.visualization_toolbox_right_container)
        }
        controller.send(stateToSend)
    }

    override fun setCameraEnabled(enabled: Boolean) {
        postToViews(CameraEnabledAction(enabled))
    }

    /** The toolbox mode whose panel shows (ToolboxPanelAction). */
    var toolboxPanel = ToolboxView.ToolboxMode.NO_TOOLBOX

    override fun refreshToolbox() {
        // The views refresh first, then the child-fragment action receives this fragment, so it
        // can read toolboxPanel.
        withViews(RefreshToolboxAction)
        withChildFragments(action = ToolboxPanelAction(this))
    }

    override fun showChooser(request: ConfigOpenRequest) {
        // toolboxPanel is set before the action runs, so anything reading it sees CONFIGURATION.
        toolboxPanel = ToolboxView.ToolboxMode.CONFIGURATION
        withChildFragments(action = ShowChooserAction(request))
    }

    override fun setLightingEnabled(enabled: Boolean) {
        postToViews(LightingEnabledAction(enabled))
    }

    override fun showCategoryChooser(chooser: ConfigurationViewCategoryChooser) {
        withChildFragments(action = ShowCategoryChooserAction(chooser))
    }

    override fun refreshRecap() {
        withViews(RefreshRecapAction)
    }

    override fun isToolboxOpen(): Boolean {
        // Same withViewsOr pattern as isBusy: one object answers without views, the other with
        // them, and the result is cast to Boolean.
        return withViewsOr(ToolboxClosedWithoutViews, ToolboxOpenWithViews) as Boolean
    }

    override fun updateArMode() {
        // Two hops: the block is posted to the views, reads the AR mode and the
        // IS_AR_CORE_AVAILABLE preference at that time, then posts the button update to the root
        // view.
        postToViews { views ->
            val activity: FragmentActivity = requireActivity()
            val arMode = MainLogic.session().state().arMode
            val arCoreAvailable = SettingsStore.getBoolean(views.context, "IS_AR_CORE_AVAILABLE")
            views.rootView.post(ArButtonsUpdater(
                    views,
                    arMode,
                    activity,
                    arCoreAvailable))
        }
    }

    override fun closeDatasheet() {
        // Same removal as closeCatalog, by the shared tag.
        withChildFragments { views, fm ->
            val fullscreen = fullscreenCatalog
            val findFragmentByTag = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (findFragmentByTag != null) {
                views.toolboxTransaction(fm, false, fullscreen).remove(findFragmentByTag).commitNow()
            }
        }
    }

    override fun updateToolbox(state: ToolboxState) {
        withChildFragments(action = UpdateToolboxAction(state))
    }

    override fun isEditing(): Boolean {
        return MainLogic.session().isEditing()
    }

    override fun reinitializeViews() {
        // Reinitializes with no saved state and animation, once the fragment is attached.
        runWhenAttached({ initializeViews(null, AnimationMode.ANIMATE) }, null)
    }

    override fun showEndActions() {
        withChildFragments(action = ShowEndActionsAction)
    }

    override fun hideEndActions() {
        withChildFragments(action = HideEndActionsAction)
    }

    /**
     * Removes the Ralralix fragment by its tag when present. The overlay container fades out in
     * either case.
     */
    override fun hideRalralix() {
        withActivityFragments { _, fm ->
            val baseActivity = activity as BaseActivity
            val fragment = fm.findFragmentByTag("RalralixFragmentTag")
            if (fragment != null) {
                fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .remove(fragment).commitNow()
            }
            val container = baseActivity.overlayContainer()
            ViewAnimator(container, ViewAnimation.ALPHA_OUT, null).start()
        }
    }

    /**
     * Overlay changes need no handling here.
     */
    override fun onOverlayChanged(visible: Boolean) {}

    // For the album side view of fragment_visualization__with_sideview.
    /** Puts the album tool (ToolAlbum, on the ALBUM screen) in the side view beside the 3D view. */
    private fun showAlbumSideview() {
        // The album fragment gets NORMAL opening arguments for the ALBUM destination. It replaces
        // whatever is in the side view container and is committed asynchronously, unlike the
        // commitNow calls elsewhere.
        val album = ToolAlbum().apply {
            arguments = Bundle().also { BaseFragment.putOpeningArguments(it, BaseFragment.OpeningMode.NORMAL, Controller.Destination.ALBUM) }
        }
        childFragmentManager.beginTransaction().replace(R.id.fragment_visualization_sideview, album).commit()
    }

    /**
     * Inner class so its actions can call withViewsOrRun on the owning fragment. isOpen is its
     * only state.
     */
    inner class ViewGate {
        var isOpen: Boolean = false

        /**
         * When open, hides the screenshot preview through the action, or through the fallback if
         * there are no views, and returns true. When closed, it does nothing and returns false.
         * This method does not reset isOpen itself.
         */
        fun close(): Boolean {
            if (this.isOpen) {
                withViewsOrRun(HideScreenshotFallback(this), HideScreenshotAction(this))
                return true
            } else {
                return false
            }
        }

        // For app/visualization/ar (ResetFlagAction, AnimateOnceAction).
        /** [isOpen], under the name the AR screen's actions use. */
        var enabled: Boolean
            get() = isOpen
            set(value) {
                isOpen = value
            }

        /** The fragment this gate belongs to. */
        val outer: VisualizationMainFragment
            get() = this@VisualizationMainFragment

        // For unnamed/ScreenshotClickListener.java: a share with no screenshot closes the preview.
        fun consume() {
            // Runs close() and discards its result.
            close()
        }
    }

    companion object {
        // For unnamed/ScreenshotClickListener.java (the preview's delete).
        /** Runs [action] on [fragment]'s views, or [fallback] when it has none. */
        @JvmStatic
        fun runWithAnimation(
            fragment: VisualizationMainFragment,
            fallback: () -> Unit,
            action: (VisualizationViews) -> Boolean,
        ) {
            // The Boolean returned by action is dropped, because withViewsOrRun takes a Unit
            // action.
            fragment.withViewsOrRun(fallback) { views -> action(views) }
        }
    }

    // For the white page camera (CameraFragmentV21): while the configurator is in
    // Mode3d.WHITEPAGE_CAMERA, the camera's preview shows under the 3D view, in its own container.
    /** The configurator enters the white page camera: the camera fragment comes in. */
    override fun onFirstLoadReady() {
        // Returns early when the fragment is not added or the layout has no camera container,
        // which is the case for both layouts that do not include one. It also returns when a
        // camera fragment is already there, so repeated calls add no second one.
        if (!isAdded || view?.findViewById<View>(R.id.fragment_visualization_camera) == null) return
        if (childFragmentManager.findFragmentById(R.id.fragment_visualization_camera) != null) return
        // commitAllowingStateLoss lets the swap happen even after the fragment state has been
        // saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_visualization_camera, com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21())
            .commitAllowingStateLoss()
    }

    /** The configurator leaves the white page camera: the camera fragment goes (and closes the camera). */
    override fun onCloseRequest() {
        // Does nothing when the fragment is not added or no camera fragment sits in its container;
        // otherwise removes it, allowing state loss.
        if (!isAdded) return
        childFragmentManager.findFragmentById(R.id.fragment_visualization_camera)?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }
}
