package com.talrerel.quadenix.android.activities.fragments.visualization

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.search.panel.ScreenHost
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/*
 * The call forms the visualization screen uses for BaseFragment's view and fragment helpers:
 * each runs the named BaseFragment helper.
 */

/** [BaseFragment.runOnView]: runs [action] on the views if they exist. */
fun <V : BaseViewHolder> BaseFragment<V>.withViews(action: (V) -> Unit) = runOnView(action)

/** [BaseFragment.runIfViewAttached]: [action] on the views, or [fallback] without them. */
fun <V : BaseViewHolder, R> BaseFragment<V>.withViewsOr(fallback: () -> R, action: (V, () -> R) -> R): R =
    runIfViewAttached(fallback, action)

/** [BaseFragment.runOnViewLayout]: runs [action] once the views are laid out. */
fun <V : BaseViewHolder> BaseFragment<V>.postToViews(action: (V) -> Unit) = runOnViewLayout(action)

/** [BaseFragment.queueStartUpdate]: [action] with the views and the child fragment manager. */
fun <V : BaseViewHolder> BaseFragment<V>.withChildFragments(action: (V, FragmentManager) -> Unit) =
    queueStartUpdate(false, action)

/** [BaseFragment.queueStartAction]: [action] with the views and the activity's fragment manager. */
fun <V : BaseViewHolder> BaseFragment<V>.withActivityFragments(action: (V, FragmentManager) -> Unit) =
    queueStartAction(false, action)

/** [BaseFragment.queueStartAction]; [isUpdating] drops [action] if the views are not ready. */
fun <V : BaseViewHolder> BaseFragment<V>.withFragments(isUpdating: Boolean, action: (V, FragmentManager) -> Unit) =
    queueStartAction(isUpdating, action)

/** [BaseFragment.runWhenViewReady]: [action] once the views are ready, else [ifNotReady]. */
fun <V : BaseViewHolder> BaseFragment<V>.runWhenAttached(action: () -> Unit, ifNotReady: (() -> Unit)?) =
    runWhenViewReady(action, ifNotReady)

/** The fragment manager of the toolbox containers the panels open in: the child one. */
val Fragment.panelFragmentManager: FragmentManager get() = childFragmentManager

/** The camera is ready: the AR buttons follow the session's AR state. */
fun VisualizationMainFragment.refreshCameraState() = updateArMode()

/** The activity that hosts the visualization screen. */
fun Fragment.host(): VisualizationHost = requireActivity() as VisualizationHost

/**
 * The activity of the visualization screen (VisualizationActivityBase): its screen controllers,
 * its help, the toolbox it hides, and the top banner and views it lays out around the screen.
 */
interface VisualizationHost {
    /** The activity's screen of [destination] (BaseActivity.findScreen). */
    fun findScreen(destination: ScreenHost.Destination): Any?

    /** The controller of [destination] (a recap, a catalog) the activity holds. */
    fun controller(destination: ScreenHost.Destination): Any? = findScreen(destination)

    /** Shows the help of [feature] (BaseActivity.showHelp). */
    fun showHelp(feature: String)

    /** Hides or shows the activity's toolbox button. */
    fun setToolboxHidden(hidden: Boolean)

    /** Lays the screen's [banner] into the activity's top bar. */
    fun attachTopBanner(banner: TopBanner)

    /** Forgets the screen's [views] (banner included) as they are destroyed. */
    fun detachViews(views: VisualizationViews)

    /** The activity itself. */
    fun activity(): Activity = this as Activity
}
