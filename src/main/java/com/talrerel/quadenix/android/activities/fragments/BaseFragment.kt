/*
 * Base for fragments that register as listeners with an activity implementing ActivityCallbacks
 * and that run work against a view holder kept in viewState. onAttach stores the controller, takes
 * a listener priority from it and reads the opening mode and target destination from the
 * arguments. inflateView creates the holder, and onDestroyView cleans it up. Work goes through
 * runWhenViewReady: it is posted on the fragment's handler when the view exists, and otherwise
 * kept in startActions or startUpdates until onStart replays it. onStop drops everything still
 * pending on the handler.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.activities.base.ToolbarBehavior
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks
import com.talrerel.quadenix.android.interfaces.activity.ActivityListener
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.OnLayoutListener
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import app.showcase.LazyContent
import app.ui.recycler.RecyclerSetup
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.lib.core.shared.logic.tasks.Subscriptions

/**
 * The fragment also observes its own lifecycle (registered in onCreate), which is how
 * onStart(owner) is called.
 */
abstract class BaseFragment<VIEW_CONTENT : BaseViewHolder> : Fragment(), ActivityListener, DefaultLifecycleObserver {
    enum class OpeningMode {
        DRAWER,
        NORMAL
    }

    private var controller: ActivityCallbacks? = null
    private var targetedController: ScreenHost.Destination? = null
    var creationTime: Long = 0L
    /**
     * runWhenViewReady and scheduleNavigationHelp post through this handler, so the
     * removeCallbacksAndMessages(null) in onStop cancels all of their pending work.
     */
    val handler = Handler() // Public for ChooserBaseSectionLoader (posts the page update).
    private val navigationHelpAction: () -> Unit = { onNavigationHelpReady() }
    /**
     * A set, so adding the same listener twice keeps one entry, though apply() runs each time.
     */
    private val lifecycleListeners = mutableSetOf<RecyclerSetup>()
    var taskQueue = Subscriptions()
    var openingMode = OpeningMode.NORMAL
    /**
     * Stays -1 until onAttach gets a value from the controller or onCreate restores a saved one.
     */
    private var globalListenerPriority = -1
    /**
     * Blocks waiting for the next onStart. startActions get the fragment manager and startUpdates
     * get the child fragment manager.
     */
    val startActions = mutableListOf<(VIEW_CONTENT, FragmentManager) -> Unit>()
    val startUpdates = mutableListOf<(VIEW_CONTENT, FragmentManager) -> Unit>()
    val viewState = LazyContent<VIEW_CONTENT>()

    /**
     * Runs [block] on the next loop if the view is created at that time.
     * Unlike [queueStartAction], nothing is kept when the view is not created.
     */
    fun runOnViewCreated(block: (VIEW_CONTENT) -> Unit) = runWhenViewReady(
            action = { runIfViewAttached({ }, { view, _ -> block(view) }) },
            ifRunRequested = null
    )

    override fun handlesKey(key: Any) = false

    override fun setPriority(priority: Int) {
        globalListenerPriority = priority
    }

    /**
     * Listeners sort by descending priority: with this priority 5 and the other's 3, the result is
     * -1, so this one comes first. Equal priorities fall back to the same descending rule on
     * hashCode, and 0 means both priority and hash match.
     */
    override fun compareTo(other: ActivityListener): Int {
        var compareResult = if (other.priority < this.globalListenerPriority) {
            -1
        } else if (other.priority == this.globalListenerPriority) {
            0
        } else {
            1
        }
        if (compareResult == 0) {
            compareResult = if (other.hashCode() < hashCode()) {
                -1
            } else if (other.hashCode() == hashCode()) {
                0
            } else {
                1
            }
        }
        return compareResult
    }

    /**
     * Runs [block] once the view is ready. If the view is not ready, [block] is kept and queued again on the next [onStart].
     *
     * @param isUpdating: set to true if [block] must not be kept when the view is not ready.
     */
    fun queueStartAction(isUpdating: Boolean = false, block: (VIEW_CONTENT, FragmentManager) -> Unit) = runWhenViewReady(
            action = { runIfViewAttached({ }, { view, _ -> block(view, requireFragmentManager()) }) },
            ifRunRequested = { if (!isUpdating) startActions.add(block) }
    )

    /** This listener will be released automatically when the fragment is destroyed. */
    fun addLifecycleListener(listener: RecyclerSetup) {
        lifecycleListeners.add(listener)
        listener.apply()
    }

    /**
     * Runs [block] once the view is ready. If the view is not ready, [block] is kept and queued again on the next [onStart].
     *
     * @param isUpdating: set to true if [block] must not be kept when the view is not ready.
     */
    fun queueStartUpdate(isUpdating: Boolean = false, block: (VIEW_CONTENT, FragmentManager) -> Unit) = runWhenViewReady(
            action = { runIfViewAttached({ }, { view, _ -> block(view, childFragmentManager) }) },
            ifRunRequested = { if (!isUpdating) startUpdates.add(block) }
    )

    override fun isInDrawer() = openingMode == OpeningMode.DRAWER

    /** Builds and commits a child fragment transaction once the view is ready. */
    fun performTransaction(block: (FragmentTransaction) -> Unit) {
        // isUpdating is true, so a transaction requested while the view is missing is dropped
        // instead of being replayed on the next start.
        queueStartUpdate(isUpdating = true) { _, _ ->
            val t = childFragmentManager.beginTransaction()
            block(t)
            t.commit()
        }
    }

    fun getController(): ActivityCallbacks {
        // Throws before onAttach, after onDetach, or when the host activity is not an
        // ActivityCallbacks.
        return controller!!
    }

    override fun refresh(vararg refreshables: Refreshable) = Unit

    val isConfiguratorMenuBottom: Boolean
        get() {
            return resources.getBoolean(R.bool.configurator_menu_bottom_ui)
        }

    val isLandscape: Boolean
        get() {
            return resources.getBoolean(R.bool.is_landscape)
        }

    override fun onAttach(context: Context) {
        creationTime = System.currentTimeMillis()
        super.onAttach(context)

        val arguments = arguments
        try {
            controller = context as ActivityCallbacks
            globalListenerPriority = getController().nextListenerPriority()
            getController().addListener(this)
        } catch (exception: ClassCastException) {
            System.err.println("Base controller functionnality not available, implement BaseActivityInterface if necessary")
        }

        if (arguments != null) {
            // A missing or null mode falls back to NORMAL. The targeted destination may stay null,
            // in which case getTargetedController throws.
            openingMode = arguments.getSerializable(OPENING_MODE_KEY) as OpeningMode? ?: OpeningMode.NORMAL
            targetedController = arguments.getSerializable(TARGETED_CONTROLLER_KEY) as ScreenHost.Destination?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)

        // onAttach runs before onCreate, so a restored priority replaces the one just taken from
        // the controller.
        savedInstanceState?.let { bundle ->
            globalListenerPriority = bundle.getInt(GLOBAL_LISTENER_PRIORITY_KEY, globalListenerPriority)
        }

        // Observing its own lifecycle makes DefaultLifecycleObserver.onStart(owner) run on every
        // start, and that callback replays the queued blocks.
        lifecycle.addObserver(this)
    }

    /** While a parent fragment is removed, keeps this fragment visible as long as the parent's exit animation lasts. */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parent = parentFragment
        // A custom animation is used only when this fragment is leaving because its parent is
        // being removed.
        return if (enter || parent == null || !parent.isRemoving) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            // An alpha of 1 to 1 changes nothing on screen; it only keeps the child drawn while
            // the parent animates out. The duration is 250 ms unless the parent's animation is
            // found.
            val animation: Animation = AlphaAnimation(1f, 1f)
            var duration: Long = 250

            try {
                // Uses reflection on Fragment's private mAnimationInfo and its mNextAnim resource
                // to read the parent's animation length. A missing field or resource is logged and
                // leaves 250 ms.
                val field = Fragment::class.java.getDeclaredField("mAnimationInfo")
                field.isAccessible = true
                val animationInfo = field[parent]
                if (animationInfo != null) {
                    val field2 = animationInfo.javaClass.getDeclaredField("mNextAnim")
                    field2.isAccessible = true
                    //noinspection ConstantConditions,resource
                    val fieldValue = AnimationUtils.loadAnimation(parent.activity, field2.getInt(animationInfo))
                    if (fieldValue != null) {
                        duration = fieldValue.duration
                    }
                }
            } catch (exception: NoSuchFieldException) {
                Log.d("TalrerelFragment", "Unable to load next animation from parent.", exception)
            } catch (exception2: IllegalAccessException) {
                Log.d("TalrerelFragment", "Unable to load next animation from parent.", exception2)
            } catch (exception3: Resources.NotFoundException) {
                Log.d("TalrerelFragment", "Unable to load next animation from parent.", exception3)
            }
            animation.duration = duration
            animation
        }
    }

    override fun onDestroy() {
        // Releases every listener added through addLifecycleListener before Fragment's own
        // onDestroy runs.
        for (listener in lifecycleListeners) listener.release()
        lifecycleListeners.clear()
        super<Fragment>.onDestroy()
    }

    override fun onDestroyView() {
        // Drops the holder created in inflateView before Fragment tears down the view.
        viewState.cleanup()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Only a controller that onAttach actually stored was given this listener.
        if (controller != null) getController().removeListener(this)
        controller = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so a recreated fragment keeps its place in the listener order instead of the value
        // onAttach would take anew.
        outState.putInt(GLOBAL_LISTENER_PRIORITY_KEY, globalListenerPriority)
    }

    override fun onStart(owner: LifecycleOwner) {
        // When the view exists, each block is only posted, and the clear below runs before those
        // posts do. A block whose view is gone by the time it runs is therefore queued again for
        // the next start.
        startActions.forEach { action -> queueStartAction(block = action) }
        startActions.clear()
        startUpdates.forEach { action -> queueStartUpdate(block = action) }
        startUpdates.clear()
        // Called with no refreshables; the base refresh does nothing.
        refresh()
        if (shouldScheduleNavigationHelp()) scheduleNavigationHelp()
    }

    override fun onStop() {
        // Blocks already posted by runWhenViewReady but not yet run are removed here, so they are
        // lost rather than queued again.
        taskQueue.clear()
        handler.removeCallbacksAndMessages(null)
        super<Fragment>.onStop()
    }

    override fun getPriority() = globalListenerPriority

    override fun isTransparent() = false

    protected open fun isNavigationHelpForced() = false

    protected open fun shouldScheduleNavigationHelp() = true

    override fun isWaitingForResult() = false

    override fun isNavigable() = true

    // OTHER //////////////////////////////////////////////////////////////////////////////////////

    abstract fun createContentHolder(view: View): VIEW_CONTENT

    /**
     * Called one second after [onStart] through [scheduleNavigationHelp],
     * unless navigation help is disabled and not forced.
     */
    open fun onNavigationHelpReady() {}

    fun isTablet() = resources.getBoolean(R.bool.is_tablet)

    fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, @LayoutRes layoutId: Int): View {
        val content = inflater.inflate(layoutId, container, false)
        // The factory passes the inflated view to the subclass's createContentHolder.
        viewState.create(content, savedInstanceState) { createContentHolder(it) }
        return content
    }

    /**
     * The view is checked when posting and again when the post runs, since it may be destroyed in
     * between. If it is missing at either point, ifRunRequested runs instead; passing null means
     * nothing is kept.
     */
    fun runWhenViewReady(action: () -> Unit, ifRunRequested: (() -> Unit)?) {
        if (viewState.initialized) {
            handler.post {
                if (viewState.initialized) action()
                else ifRunRequested?.invoke()
            }
        } else ifRunRequested?.invoke()
    }

    fun applyBehavior(behavior: ToolbarBehavior) {
        if (controller == null) return
        when (openingMode) {
            OpeningMode.DRAWER -> getController().applyDrawerBehavior(behavior)
            OpeningMode.NORMAL -> getController().applyNormalBehavior(behavior)
            else -> getController().applyNormalBehavior(behavior)
        }
    }

    fun setTitleText(title: CharSequence) {
        if (controller == null) return
        when (openingMode) {
            OpeningMode.DRAWER -> getController().setDrawerTitle(title)
            OpeningMode.NORMAL -> getController().setTitle(title)
            else -> getController().setTitle(title)
        }
    }

    fun getTargetedController() = targetedController!!

    fun scheduleNavigationHelp() {
        // The help runs 1000 ms after the call unless the resource disables it and the subclass
        // does not force it. onStop cancels it if it has not run yet.
        if (isNavigationHelpForced() || !resources.getBoolean(R.bool.disable_app_navigation_help)) {
            handler.postDelayed(navigationHelpAction, 1000L)
        }
    }

    /**
     * Returns block's result when the holder exists and defaultValue() otherwise. block also
     * receives defaultValue so it can fall back itself.
     */
    fun <RETURN : Any?> runIfViewAttached(defaultValue: () -> RETURN, block: (view: VIEW_CONTENT, defaultValue: () -> RETURN) -> RETURN): RETURN {
        return if (viewState.initialized) {
            block(viewState.requireContent(), defaultValue)
        } else {
            defaultValue()
        }
    }

    /** Runs [block] on the content holder, as its own type [T], if the view is attached. */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseViewHolder> withContentHolder(block: T.() -> Unit) = runOnView { (it as T).block() }

    fun runOnView(block: (VIEW_CONTENT) -> Unit) = runIfViewAttached({ }, { view, _ -> block(view) })

    /** All fields are warrantied to be valid in the block if view hierachy is laid out. */
    fun runOnViewLayout(block: (VIEW_CONTENT) -> Unit) {
        val action = {
            runIfViewAttached({ }, { view, _ -> block(view) })
        }
        // requireContent throws when no holder exists, unlike the other run helpers. The layout
        // callback still re-checks the holder through runIfViewAttached.
        val view = viewState.requireContent().view
        view?.let { ViewUtils.whenLaidOut(it, OnLayoutListener(viewState, action)) }
    }

    companion object {
        private const val GLOBAL_LISTENER_PRIORITY_KEY = "BaseFragmentGLOBAL_LISTENER_PRIORITY"
        private const val OPENING_MODE_KEY = "BaseFragmentOPENING_MODE_KEY"
        private const val TARGETED_CONTROLLER_KEY = "BaseFragmentTARGETED_CONTROLLER_KEY"

        fun putOpeningArguments(bundle: Bundle, mode: OpeningMode, targetedController: ScreenHost.Destination?) {
            // A null targetedController is stored as well, and onAttach then reads it back as
            // null.
            bundle.putSerializable(OPENING_MODE_KEY, mode)
            bundle.putSerializable(TARGETED_CONTROLLER_KEY, targetedController)
        }
    }

    // For HomeFragment (and the other fragments that take the back key).
    /** Handles the back key; true when the fragment used it (closed something). */
    open fun onBackPressed(): Boolean = false

    // For CatalogParametricBaseFragment.
    /** Height of the status bar over the activity's window, the top inset a fullscreen screen clears; 0 before it is known. */
    fun getTopInset(): Int = activity?.window?.decorView?.let { decor ->
        androidx.core.view.ViewCompat.getRootWindowInsets(decor)
            ?.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars())?.top
    } ?: 0
}
