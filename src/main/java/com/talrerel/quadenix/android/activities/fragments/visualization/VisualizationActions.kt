/*
 * Holds the visualization screen's actions as small function objects. The main fragment runs them
 * against its views and a FragmentManager, or against nothing when it has no views. Most take the
 * VisualizationViews bundle and change visibility through the shared fade helper. Others swap
 * fragments in the toolbox containers under two tags, so the panel and chooser actions can find
 * and remove what the other opened. Pairs such as BusyWithoutViews and BusyWithViews give the
 * answer for the cases without and with views. Fragment changes are committed with commitNow, so
 * each one is applied before the next action runs.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfigOpenRequest
import app.configurator.presenter.ToolboxView.ToolboxMode
import app.data.db.DataLayer
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.interfaces.controllers.RecapController
import com.talrerel.quadenix.core.logic.state.ProjectState
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.SettingsFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.openChat
import com.bumptech.glide.Glide
import app.listeners.ActionListener
import com.talrerel.quadenix.android.activities.fragments.visualization.toolbox.ToolboxMenuController
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.StepByStepHelp
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.Toolbox
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.ToolboxState
import com.talrerel.quadenix.core.logic.main.MainLogic
import com.talrerel.quadenix.core.logic.views.TopBannerView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import java.io.File

/*
 * The actions the visualization screen runs on its views (VisualizationMainFragment): named
 * objects, one per change of the screen.
 */

/** Fades [view] in (making it visible) or out (then gone). */
private fun fade(view: View, visible: Boolean, mode: AnimationMode = AnimationMode.ANIMATE) {
    // The view is made visible before the fade-in so it has something to draw.
    if (visible) {
        view.visibility = View.VISIBLE
        ViewAnimator(view, AnimationType.ALPHA_IN, null).setAnimMode(mode).start()
    } else {
        ViewAnimator(view, AnimationType.ALPHA_OUT, null).setAnimMode(mode).apply {
            // GONE is set only when the fade-out ends, so the view keeps its place in the layout
            // while it fades.
            endAction = { view.visibility = View.GONE }
        }.start()
    }
}

/** The tag of the fragments the screen opens in its toolbox containers. */
private const val TOOLBOX_FRAGMENT_TAG = "MultiCatalogFragmentTag"

/** The part chooser's own tag, under which its targets page (ChooserNavigationTargets) finds it. */
private const val CHOOSER_FRAGMENT_TAG = "PartChooserFragmentTag"

/** The step help's close button: ends the step-by-step help. */
class StepHelpCloseListener(private val fragment: VisualizationMainFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.closeStepHelp(null)
}

/** The step help's next button: the next step, or the end of the help after the last one. */
class StepHelpNextListener(
    private val fragment: VisualizationMainFragment,
    private val step: StepByStepHelp.Step
) : View.OnClickListener {
    override fun onClick(v: View) {
        // With stepCount 3, indexes 0 and 1 ask the fragment for the next step. Index 2 closes the
        // help and passes that step.
        if (step.index + 1 < step.stepCount) {
            fragment.onHelpRequested("MainVisualizationFragmentStepByStepHelp")
        } else {
            fragment.closeStepHelp(step)
        }
    }
}

/** Hides the step help's card. */
class CloseStepHelpAction(
    private val fragment: VisualizationMainFragment,
    private val step: StepByStepHelp.Step?
) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // The fade runs only while the card is visible, so a second close starts no fade on a
        // hidden card.
        if (views.stepHelp.visibility == View.VISIBLE) fade(views.stepHelp, false)
    }
}

/**
 * Shows [step] in the step help's card, or the session's current step when null; past the last
 * step, the card closes.
 */
class OpenStepHelpAction(
    private val fragment: VisualizationMainFragment,
    private val step: StepByStepHelp.Step?
) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // A null step falls back to the current step for the buttons the menu now offers; a null
        // from that lookup means there is no step to show.
        val shown = step ?: StepByStepHelp.current(views.context, views.menuController.availableButtons)
        // With no step to show, the card closes and nothing is bound.
        if (shown == null) {
            fragment.closeStepHelp(null)
            return
        }
        // The card is inflated only once and reused after that. An inflate with attach true
        // returns the container, not the card, which is why getChildAt(0) is read afterwards.
        val card = if (views.stepHelp.childCount > 0) views.stepHelp.getChildAt(0) else
            LayoutInflater.from(views.context).inflate(R.layout.fragment_visualization_step_help, views.stepHelp, true).let { views.stepHelp.getChildAt(0) }
        fragment.bindStepHelp(card, shown)
        // The card fades in only when hidden, so moving to the next step rebinds the visible card
        // without a new fade.
        if (views.stepHelp.visibility != View.VISIBLE) fade(views.stepHelp, true)
    }
}

/** Without views: keeps the view initialization (and its saved state) for onResume. */
class DeferViewInitialization(
    private val fragment: VisualizationMainFragment,
    private val savedState: Bundle?
) : () -> Unit {
    override fun invoke() {
        // Both values go into the fragment's shared holder; ViewInitialization clears them when it
        // runs.
        fragment.viewInitializationPending.first = true
        fragment.viewInitializationPending.second = savedState
    }
}

/** Sets the views up from the session: the general menu, the toolbox, the tutorial, the AR buttons. */
class ViewInitialization(
    private val fragment: VisualizationMainFragment,
    private val mode: AnimationMode
) : (VisualizationViews, () -> Unit) -> Unit {
    override fun invoke(views: VisualizationViews, fallback: () -> Unit) {
        // Clears what DeferViewInitialization stored, because the initialization is happening now.
        fragment.viewInitializationPending.first = false
        fragment.viewInitializationPending.second = null
        // Only ANIMATE animates the menu; INSTANT, which ViewsLaidOutListener passes, shows it at
        // once.
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_GENERAL, mode == AnimationMode.ANIMATE, null)
        fragment.updateToolboxVisibility()
        fragment.updateTutorial()
        fragment.updateArMode()
    }
}

/** Starts the step-by-step help from its first step. */
class HelpStarter(private val fragment: VisualizationMainFragment) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // The shared help step is reset first. openStepHelp then gets no step, so the step shown
        // is looked up rather than passed in.
        MainLogic.helpStep = 0
        fragment.openStepHelp(null)
    }
}

/** The snackbar's "open project" action: the configurator shows the saved project again. */
class OpenSavedProjectAction(private val project: Project) : () -> Unit {
    override fun invoke() = AppController.getInterfaceStore().loadProject(project)
}

/**
 * Resumes or pauses the 3D view's fragment (its engine), from any thread: the change of its
 * lifecycle is committed on the main thread.
 */
class Visualization3DToggle(
    private val fragment3d: Fragment,
    private val owner: VisualizationMainFragment,
    private val active: Boolean
) : Runnable {
    override fun run() {
        // Posting always queues the block on the main looper, even when run() is already on the
        // main thread, so the change is always deferred.
        Handler(Looper.getMainLooper()).post {
            // Both fragments are checked when the posted block runs, since either may have been
            // removed between post and run; if so, nothing happens.
            if (owner.isAdded && fragment3d.isAdded) {
                // Capping at STARTED pauses the 3D fragment but keeps it started, and RESUMED lets
                // it resume. commitNowAllowingStateLoss applies the change at once, even after the
                // state was saved.
                owner.childFragmentManager.beginTransaction()
                    .setMaxLifecycle(fragment3d, if (active) Lifecycle.State.RESUMED else Lifecycle.State.STARTED)
                    .commitNowAllowingStateLoss()
            }
        }
    }
}

/** Closes the recap under the banner. */
object CloseRecapAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        val banner = views.topBanner()
        // recapShown is passed as the old state and written only after the call, since
        // animateChange compares the two to decide whether to animate.
        banner.animateChange(banner.recapShown, false, banner.recapView(), banner.recapEnterTransition, banner.recapExitTransition, null)
        banner.recapShown = false
    }
}

/** Opens the recap under the banner. */
class OpenRecapAction(private val style: TopBannerView.RecapStyle) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        val banner = views.topBanner()
        // A recap that is already shown is not animated again, because animateChange sees no
        // change.
        banner.animateChange(banner.recapShown, true, banner.recapView(), banner.recapEnterTransition, banner.recapExitTransition, null)
        banner.recapShown = true
    }
}

/** Shows the catalog's tags: the catalog opened in the toolbox comes to the front. */
object ShowCatalogTagsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // Only the fragment under the toolbox tag is raised; with no such fragment, or no view,
        // nothing happens.
        fm.findFragmentByTag(TOOLBOX_FRAGMENT_TAG)?.view?.bringToFront()
    }
}

/**
 * Like the other show and hide pairs it goes through fade, so a hidden panel ends GONE rather than
 * just transparent.
 */
object ShowBottomPanelAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.bottomPanel, true)
}

object HideBottomPanelAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.bottomPanel, false)
}

object ShowPriceDetailsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.priceDetails, true)
}

object HidePriceDetailsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.priceDetails, false)
}

/** The camera modes' menu. */
object ShowCameraModesAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) =
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.CAMERA_MODES, true, null)
}

/** The end actions' menu (cart, send, export). */
object ShowEndActionsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) =
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_END_ACTIONS, true, null)
}

/** Back to the general menu. */
object HideEndActionsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) =
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_GENERAL, true, null)
}

/** The configuration tools: the configurator's menu. */
object ShowConfigurationToolsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) =
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_CONFIGURATOR, true, null)
}

object HideConfigurationToolsAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) =
        views.menuController.show(views.buttonContainers, ToolboxMenuController.Menu.MENU_GENERAL, true, null)
}

/** Opens the category chooser of [chooser] (ToolShadeCategoryChooser) in the left toolbox container. */
class ShowCategoryChooserAction(val chooser: ConfigurationViewCategoryChooser) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        val fragment = ToolShadeCategoryChooser().apply {
            arguments = Bundle().also { it.putSerializable("tool_shade_category_chooser_item_key", chooser) }
        }
        // commitNow creates the chooser's view before the container fades in; replace drops
        // whatever the left container held.
        fm.beginTransaction().replace(views.toolboxLeft.id, fragment).commitNow()
        fade(views.toolboxLeft, true)
    }
}

object HideCategoryChooserAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.toolboxLeft, false)
}

/** Shows the right toolbox container, where the details of [configuration] open. */
class ShowConfigurationDetailsAction(val configuration: Configuration) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) = fade(views.toolboxRight, true)
}

/** Removes what the toolbox containers show. */
object CloseToolboxAction : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // mapNotNull drops empty containers, so a transaction is made only when at least one
        // fragment is shown.
        val shown = listOf(views.toolboxLeft.id, views.toolboxRight.id).mapNotNull { fm.findFragmentById(it) }
        if (shown.isNotEmpty()) {
            val transaction = fm.beginTransaction()
            shown.forEach { transaction.remove(it) }
            transaction.commitNow()
        }
    }
}

/** The toolbox containers show or hide as the toolbox's [state] has it. */
class UpdateToolboxAction(private val state: ToolboxState) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // Every mode other than NO_TOOLBOX shows both containers.
        val visible = state.mode != Toolbox.Mode.NO_TOOLBOX
        views.toolboxLeft.visibility = if (visible) View.VISIBLE else View.GONE
        views.toolboxRight.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/** The buttons show whether a selection is being made. */
class SelectionModeAction(private val enabled: Boolean) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // Setting selected on a ViewGroup also sets it on its children, so every button's selected
        // state follows.
        views.buttonContainers.isSelected = enabled
    }
}

/** Shows the [effectResult] image in the screenshot preview. */
class ShowEffectResultAction(private val effectResult: File) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // Glide loads the file asynchronously, so the preview can fade in before the image
        // appears.
        Glide.with(views.context).load(effectResult).into(views.screenshot.image)
        fade(views.screenshot.container, true)
    }
}

object ShowLoadingAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = fade(views.loading, true)
}

object HideLoadingAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = fade(views.loading, false)
}

object ShowTouchBlockerAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // Visibility is set directly, without a fade, so touches are blocked at once.
        views.touchBlocker.visibility = View.VISIBLE
    }
}

object HideTouchBlockerAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        views.touchBlocker.visibility = View.GONE
    }
}

/** The configurator puts its camera back in its start position. */
object ResetCameraAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = AppController.getInterfaceStore().resetView()
}

/** The screen's buttons follow the session (the menu shown is shown again). */
object RefreshButtonsAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // The toolbar sets the available buttons for 3D or not first. The menu controller then
        // takes a copy of that list and redraws its containers with it.
        views.toolbarButtons.showButtons(views.toolbar, AppController.interfaceStore.visualization().mode3d)
        views.menuController.availableButtons = views.toolbarButtons.availableButtons.toList()
        views.menuController.refresh(views.buttonContainers)
    }
}

/** The toolbox follows the configurator's toolbox state. */
object RefreshToolboxAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // The toolbox mode is read from the session when this runs, unlike UpdateToolboxAction,
        // which is given a state.
        val visible = MainLogic.session().configurator().toolboxMode() != Toolbox.Mode.NO_TOOLBOX
        views.toolboxLeft.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/**
 * The toolbox's panel follows the configurator's toolbox mode: when the mode changes, the panel
 * shown closes and the new mode's opens in the right container (the catalog, the datasheet, the
 * recaps, the videos, the project menu, the settings, the tools). The choosers open on their request
 * ([ShowChooserAction]).
 */
class ToolboxPanelAction(private val fragment: VisualizationMainFragment) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // Every 3D view registered hears the mode: one stopped under another screen (a second 3D
        // view opened from the cart) has saved its fragments' state and is left alone.
        if (fm.isStateSaved) return
        val mode = AppController.interfaceStore.toolbox().toolbox
        // When the mode matches the panel shown, there is nothing to close or open, so repeated
        // notices leave the panel alone.
        if (mode == fragment.toolboxPanel) return
        // The tools stand in the activity's overlay, not in the toolbox's container.
        if (fragment.toolboxPanel == ToolboxMode.RALRALIX_TOOLS) fragment.hideRalralix()
        // The mode is recorded before the fragments change, so the next call sees the new mode
        // even when a branch below returns early.
        fragment.toolboxPanel = mode
        // Both the toolbox panel and any open chooser are removed, each with its own commitNow, so
        // the new panel starts with nothing under either tag.
        listOf(TOOLBOX_FRAGMENT_TAG, CHOOSER_FRAGMENT_TAG).forEach { tag -> fm.findFragmentByTag(tag)?.let { fm.beginTransaction().remove(it).commitNow() } }
        val host = AppController.getInterfaceStore() as ConfiguratorHost
        // May be null; the branches that need a selection then open nothing.
        val selected = host.projectState.currentState.singleSelectedConfiguration
        val panel: Fragment = when (mode) {
            // blockingGet waits on the calling thread for the first root category; if there is
            // none, it gives null and no catalog opens.
            ToolboxMode.CATALOG -> return DataLayer.instance!!.categories().getRootCategories(DataLayer.instance!!.catalogs().getCatalog(false)!!)
                .firstElement().blockingGet().let { if (it != null) fragment.openCatalog(null, it) }
            // This branch and the next two open through the fragment and return, so the add at the
            // end runs only for branches that build a fragment.
            ToolboxMode.CATALOG_REPLACE -> return selected.let { if (it != null) fragment.openReplacementCatalog(it) }
            ToolboxMode.DATASHEET -> return selected.let { if (it != null) fragment.openDatasheet(it) }
            ToolboxMode.RALRALIX_TOOLS -> return fragment.showRalralix()
            ToolboxMode.RECAP_CART -> recap(host, ScreenHost.Destination.RECAP_CART)
            ToolboxMode.RECAP_DIRECT_SEND -> recap(host, ScreenHost.Destination.RECAP_SEND)
            ToolboxMode.RECAP_ONLY -> recap(host, ScreenHost.Destination.RECAP_ONLY)
            ToolboxMode.VIDEOS -> ToolVideos().apply {
                // The videos of the furniture shown, which the tool's load reads under this key.
                arguments = Bundle().also {
                    BaseFragment.putOpeningArguments(it, BaseFragment.OpeningMode.NORMAL, null)
                    // Without a single selection no furniture id is put, and the key is absent
                    // from the arguments.
                    selected?.let { configuration -> it.putLong("VideoListFurnitureKey", configuration.furniture().id()) }
                }
            }
            ToolboxMode.PROJECT_EDITION -> ToolProjectMenu()
            ToolboxMode.SETTINGS -> SettingsFragment.newInstance(ScreenHost.Destination.SETTINGS_IN_VISUALIZATION, null)
            else -> return
        }
        // add is used rather than replace because the old panel was already removed above; the
        // mode's isFullscreen goes to the transaction the views build.
        views.toolboxTransaction(fm, false, mode.isFullscreen).add(views.toolboxRight.id, panel, TOOLBOX_FRAGMENT_TAG).commitNow()
    }

    /** The recap of [destination], on the project the configurator shows. */
    private fun recap(host: ConfiguratorHost, destination: ScreenHost.Destination): Fragment {
        // The recap controller is initialized only on first use. It then gets a snapshot of the
        // project's current state before its fragment is made.
        val controller = fragment.host().controller(destination) as RecapController
        if (!controller.isInitialized()) controller.init()
        controller.send(ProjectState(host.getProjectStoreState().currentState))
        return ToolRecap.newInstance(destination)
    }
}

/** Opens the part chooser (Chooser_Container) on [request] in the right container, or turns the one shown to it. */
class ShowChooserAction(private val request: ConfigOpenRequest) : (VisualizationViews, FragmentManager) -> Unit {
    override fun invoke(views: VisualizationViews, fm: FragmentManager) {
        // As in ToolboxPanelAction, a 3D view stopped under another screen is left alone.
        if (fm.isStateSaved) return
        (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) as Chooser_Container?)?.let { return it.setConfigurationTarget(request) }
        // An open chooser takes the new request and returns above. Otherwise the toolbox panel, if
        // any, is removed in the same transaction that adds the chooser, so the container never
        // shows both.
        val shown = fm.findFragmentByTag(TOOLBOX_FRAGMENT_TAG)
        val chooser = Chooser_Container()
        chooser.arguments = Bundle().also { it.putSerializable("ToolChooserTargetKey", request) }
        val transaction = views.toolboxTransaction(fm, false, false)
        shown?.let { transaction.remove(it) }
        transaction.add(views.toolboxRight.id, chooser, CHOOSER_FRAGMENT_TAG).commitNow()
    }
}

/** The recap list is drawn again. */
object RefreshRecapAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // Reading value creates the lazy list if it was not made yet. With no adapter set, nothing
        // happens.
        views.topBanner().recapList.value.adapter?.notifyDataSetChanged()
    }
}

/** Back on screen: the buttons follow the session again. */
object ResumeViewsAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = views.menuController.refresh(views.buttonContainers)
}

/** Off screen: running animations end where they are. */
object StopViewsAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = views.rootView.clearAnimation()
}

/** Keeps which menu shows, for the views made again. */
class SaveViewsStateAction(private val outState: Bundle) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // Nothing is saved when no menu shows; otherwise the enum's name, such as MENU_GENERAL, is
        // stored as a string.
        views.menuController.shown?.let { outState.putString("VisualizationMenu", it.name) }
    }
}

/** Busy without views: nothing runs on the screen. */
object BusyWithoutViews : () -> Any {
    /**
     * Returns false typed as Any, the same type its with-views counterpart returns.
     */
    override fun invoke(): Any = false
}

/** Busy with views: while the loading shows. */
object BusyWithViews : (VisualizationViews, () -> Any) -> Any {
    /**
     * The loading overlay's visibility is the only measure. An overlay that is fading in already
     * counts as busy, since fade sets VISIBLE first.
     */
    override fun invoke(views: VisualizationViews, fallback: () -> Any): Any = views.loading.visibility == View.VISIBLE
}

/** Without views, the toolbox is closed. */
object ToolboxClosedWithoutViews : () -> Any {
    override fun invoke(): Any = false
}

/** The toolbox is open while one of its containers shows a fragment. */
object ToolboxOpenWithViews : (VisualizationViews, () -> Any) -> Any {
    /**
     * Child views are counted whatever the containers' own visibility, so a hidden container that
     * still holds a fragment's view counts as open.
     */
    override fun invoke(views: VisualizationViews, fallback: () -> Any): Any =
        views.toolboxLeft.childCount > 0 || views.toolboxRight.childCount > 0
}

class ArEnabledAction(private val enabled: Boolean) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // If the camera-modes button is not in the containers, the call has no effect.
        views.buttonContainers.findViewById<View>(R.id.visualization_menu_camera_modes)?.isEnabled = enabled
    }
}

/** AR started: the 3D view gives way to the camera's, the banner stays. */
object ArStartedAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        views.touchInterceptView.visibility = View.GONE
    }
}

object ArStoppedAction : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) = views.menuController.refresh(views.buttonContainers)
}

class CameraEnabledAction(private val enabled: Boolean) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // Enabled and activated are separate view flags; this action and LightingEnabledAction
        // each set one of them on the same 3D view.
        views.rootView.findViewById<View>(R.id.fragment_visualization_3d)?.isEnabled = enabled
    }
}

class LightingEnabledAction(private val enabled: Boolean) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        views.rootView.findViewById<View>(R.id.fragment_visualization_3d)?.isActivated = enabled
    }
}

/** Once faded out, the expand button turns to its [collapse] state and fades in. */
class ExpandButtonUpdater(private val banner: TopBanner, private val collapse: Boolean) : () -> Unit {
    override fun invoke() {
        // collapse gives 0 degrees; otherwise the button is turned half round, to 180.
        banner.expandButton().rotation = if (collapse) 0f else 180f
        ViewAnimator(banner.expandButton(), AnimationType.ALPHA_IN, null).start()
    }
}

class PriceTextUpdater(private val banner: TopBanner, private val price: String) : (Boolean) -> Unit {
    /**
     * appeared is ignored; the text is set whether the price just appeared or was already shown.
     */
    override fun invoke(appeared: Boolean) = banner.setPriceText(price)
}

class TitleTextUpdater(private val banner: TopBanner, private val title: String) : (Boolean) -> Unit {
    override fun invoke(appeared: Boolean) {
        banner.titleView().text = title
    }
}

/**
 * The snackbar's "see" action: opens the screenshot preview on the last screenshot, its delete
 * and share buttons on it (ScreenshotClickListener 0 and 1).
 */
class ScreenshotPreviewAction(private val gate: VisualizationMainFragment.ViewGate) : () -> Unit {
    override fun invoke() {
        // The latest screenshot is used only while the file still exists. Without one, the gate is
        // left as it was and nothing opens.
        val screenshot = AppController.getInterfaceStore().getScreenshotState().latestScreenshot()
            ?.takeIf(File::exists) ?: return
        // The gate opens before withViews is called.
        gate.isOpen = true
        gate.outer.withViews { views ->
            Glide.with(views.context).load(screenshot).into(views.screenshot.image)
            views.screenshot.delete.setOnClickListener(unnamed.ScreenshotClickListener(0, gate))
            views.screenshot.share.setOnClickListener(unnamed.ScreenshotClickListener(1, gate))
            fade(views.screenshot.container, true)
        }
    }
}

/** Closes the screenshot preview on the views. */
class HideScreenshotAction(private val gate: VisualizationMainFragment.ViewGate) : (VisualizationViews) -> Unit {
    override fun invoke(views: VisualizationViews) {
        // The gate shuts first, then the preview fades; HideScreenshotFallback does only the first
        // step when there are no views.
        gate.isOpen = false
        fade(views.screenshot.container, false)
    }
}

/** Without views, only the gate shuts. */
class HideScreenshotFallback(private val gate: VisualizationMainFragment.ViewGate) : () -> Unit {
    override fun invoke() {
        gate.isOpen = false
    }
}

/**
 * The screen's buttons: 0 close, 1 help, 2 settings (the configurator's settings toolbox), 3 chat,
 * 4 the screenshot preview's close.
 */
class VisualizationClickListener(
    private val kind: Int,
    private val fragment: VisualizationMainFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any other kind throws only when the button is tapped, not when the listener is built.
        when (kind) {
            0 -> fragment.requireActivity().finish()
            1 -> fragment.startHelp()
            2 -> AppController.getInterfaceStore().onAction(ActionListener.Action.SETTINGS)
            3 -> openChat(fragment.requireActivity())
            4 -> fragment.gate.close()
            else -> throw IllegalArgumentException("Unknown button : $kind")
        }
    }
}

/** Once the views are laid out: they are initialized from the session. */
class ViewsLaidOutListener(private val fragment: VisualizationMainFragment) : () -> Unit {
    /**
     * INSTANT makes views set up after layout appear at once, without animation.
     */
    override fun invoke() = fragment.initializeViews(null, AnimationMode.INSTANT)
}
