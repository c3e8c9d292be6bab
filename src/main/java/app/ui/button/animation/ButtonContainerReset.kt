package app.ui.button.animation

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

/**
 * Clears container state and requests a new layout.
 */
class ButtonContainerReset(private val container: TalrerelButtonContainer) : Runnable {

    /**
     * Clears both maps before marking dirty, so the next layout rebuilds from empty state.
     */
    override fun run() {
        container.buttonMap.clear()
        container.groupMap.clear()
        container.dirty = true
        // Dirty alone does not relayout; this triggers the pass that reads the cleared maps.
        container.requestLayout() // request new layout.
    }
}
