/*
 * Indexes its TalrerelButtonLayout children by position as they are added and removed, and keeps
 * container-wide maps of the groups and buttons placed through apply. A change runs as an Entry:
 * apply and play make it active and track its animator. finish fires the end callback only while
 * that entry is still active, so a superseded change never resets the state or runs its callback.
 * When dirty is set, the next layout pass drops from each bar the groups that groupMap no longer
 * holds.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.configurator.buttons.ToolbarButtons
import app.ui.button.animation.ButtonContainerReset
import app.ui.button.animation.ContainerStateReset

/**
 * The configurator's button bar: holds one [TalrerelButtonLayout] per edge of the 3D view (its
 * children, each with its own position) and keeps, across them, the groups of buttons shown and
 * the one change of buttons running at a time ([Entry]).
 */
class TalrerelButtonContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** Where a help bubble stands: at its target button, in the middle, or at the bottom. */
    enum class HelpAnchor {
        BUTTON, CENTER, BOTTOM
    }

    /** A help bubble over the bars: its target button (for [HelpAnchor.BUTTON]), anchor and size. */
    class HelpConfiguration(
        val button: ToolbarButtons.ButtonId?,
        val anchor: HelpAnchor,
        val height: Int,
        val width: Int,
        /** Shown at once, without moving from the previous bubble. */
        val instant: Boolean
    )

    /** One change of the bars' buttons: the groups it puts in place of others, by bar. */
    class Entry(val groups: Map<TalrerelButtonLayout.Position, List<TalrerelButtonLayout.ButtonGroup>>)

    /** What a running change leaves to undo: the groups it took out while they animate away. */
    class LayoutState {
        /**
         * Identifiers of the groups the running change is replacing; cleared whenever a new change
         * starts.
         */
        val removedGroups = ArrayList<ToolbarButtons.ButtonId>()

        fun reset() {
            removedGroups.clear()
        }
    }

    /**
     * One bar per position; a bar added later at the same position takes the slot.
     */
    private val layouts = HashMap<TalrerelButtonLayout.Position, TalrerelButtonLayout>()

    /** The buttons shown, by identifier, over all bars. */
    val buttonMap = HashMap<ToolbarButtons.ButtonId, TalrerelButtonLayout.ButtonEntry>()

    /** The groups shown, by identifier, over all bars. */
    val groupMap = HashMap<ToolbarButtons.ButtonId, TalrerelButtonLayout.ButtonGroup>()

    /** Set when the bars must be rebuilt from [groupMap] at the next layout. */
    var dirty = false

    val layoutState = LayoutState()

    /** The change running, null when none. */
    var activeEntry: Entry? = null

    /** Runs when the change running ends. */
    var onEnd: (() -> Unit)? = null

    /** The animator of the change running, cancelled when another change starts. */
    var pendingAnimator: Animator? = null

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is TalrerelButtonLayout) layouts[child.position] = child
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        // Unregisters only when the removed child is the bar the slot holds, so removing an older
        // bar at that position keeps the newer one.
        if (child is TalrerelButtonLayout && layouts[child.position] === child) layouts.remove(child.position)
    }

    /** The bar standing on [position]; the container's layout must hold one for each edge it uses. */
    fun getLayout(position: TalrerelButtonLayout.Position): TalrerelButtonLayout =
        layouts[position] ?: throw IllegalStateException("No button layout at $position in $this")

    /** The bar showing the group [groupKey], null when no bar shows it. */
    fun findLayout(groupKey: ToolbarButtons.ButtonId): TalrerelButtonLayout? =
        layouts.values.firstOrNull { it.containsGroup(groupKey) }

    /**
     * Puts the groups of [entry] in their bars, each in place of the group of the same identifier
     * (or added at the end), animated when [animate]; [onEnd] runs once the last group is in. A
     * change still running is cancelled first: only the latest entry may clean the state up.
     */
    fun apply(entry: Entry, animate: Boolean, onEnd: (() -> Unit)?) {
        // Cleared before the cancel, because cancelling fires the old animator's end listener, and
        // that listener finishes its change only while it is still active.
        activeEntry = null
        pendingAnimator?.cancel()
        pendingAnimator = null
        layoutState.reset()
        activeEntry = entry
        this.onEnd = onEnd
        val reset = ContainerStateReset(this, entry)
        // Flattens the per-bar lists into pairs of position and group, so one counter can track
        // every group of the entry.
        val groups = entry.groups.flatMap { (position, list) -> list.map { position to it } }
        // An entry with no groups finishes at once.
        if (groups.isEmpty()) {
            finish(entry, reset)
            return
        }
        // Counts down as groups come in. With 3 groups, finish runs on the third arrival, whether
        // replacements call back later or additions count at once.
        var remaining = groups.size
        for ((position, group) in groups) {
            val layout = getLayout(position)
            group.buttons.forEach { it.animate = animate }
            val whenIn = {
                remaining--
                if (remaining == 0) finish(entry, reset)
            }
            if (layout.containsGroup(group.identifier)) {
                // Only replaced groups are recorded, as they are the ones animating out.
                layoutState.removedGroups.add(group.identifier)
                layout.replaceGroup(group.identifier, group, whenIn)
            } else {
                layout.addGroup(group)
                // An added group has no removal to wait for, so it counts as in immediately.
                whenIn()
            }
            // Recorded for every group, added or replaced, so the maps describe the bars once the
            // entry is applied.
            groupMap[group.identifier] = group
            group.buttons.forEach { buttonMap[it.identifier] = it }
        }
    }

    /** Runs [animator] as the change of [entry]; its end ends the change. */
    fun play(entry: Entry, animator: Animator) {
        // Stored so a later apply can cancel it.
        pendingAnimator = animator
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Ends the change only if no newer change took over while this animator ran.
                if (activeEntry === entry) finish(entry, ContainerStateReset(this@TalrerelButtonContainer, entry))
            }
        })
        animator.start()
    }

    private fun finish(entry: Entry, reset: () -> Unit) {
        // A late callback from a superseded change stops here.
        if (activeEntry !== entry) return
        // Captured before reset runs, so the callback invoked is the one this change was given.
        val end = onEnd
        reset()
        end?.invoke()
    }

    /** Empties every bar: the maps are cleared and the bars rebuilt at the next layout. */
    fun clear() = ButtonContainerReset(this).run()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (dirty) {
            // Cleared first, so one marking triggers one rebuild.
            dirty = false
            // Rebuilds each bar from the groups still recorded (none after a reset).
            for (layout in layouts.values) {
                val keys = ArrayList<ToolbarButtons.ButtonId>()
                layout.collectGroupKeys(keys)
                for (key in keys) {
                    // A group still in groupMap is kept as it is; any other group is replaced by
                    // nothing, with no callback.
                    if (key !in groupMap) layout.replaceGroup(key, null, null)
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }
}
