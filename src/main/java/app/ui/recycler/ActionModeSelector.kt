package app.ui.recycler

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.ui.recycler.item.ListItem
import java.util.ConcurrentModificationException

/**
 * Action mode callback handling the item selection of an [ItemAdapter] depending on the
 * [SelectionMode]. When there is one item in the selection, a call to toggleSelection with
 * this item makes the adapter selection mode go back to none.
 */
class ActionModeSelector<I : ListItem<*, *>>(
    private val mAdapter: ItemAdapter<I>,
    var callbacks: ActionModeListener?,
    private val mMode: SelectionMode
) : ActionMode.Callback {

    enum class SelectionMode {
        NONE,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION,
        MULTIPLE_SELECTION_ACTION_MODE
    }

    enum class ActionModeState {
        CLOSED,
        OPENED
    }

    var state = ActionModeState.CLOSED
    private var actionMode: ActionMode? = null

    interface ActionModeListener {
        fun onMenuItemSelected(itemId: Int): Boolean
        fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean
        fun onSelectionCleared()
    }

    constructor(adapter: ItemAdapter<I>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Makes the selection equal otherSelection and returns true only if any position changed.
     */
    fun replaceSelection(otherSelection: List<I>): Boolean {
        val adapter = mAdapter
        var hasChanged = false

        // copy the adapter selection to perform operations on it safely.
        val changed = arrayListOf<Int>()
        val existingSelection = adapter.selectedPositions()
        val otherPositions = ArrayList<Int>()
        for (item in otherSelection) {
            val position = adapter.positionOf(item)
            // Items not found in the adapter have a negative position and are dropped.
            if (position >= 0) otherPositions.add(position)
        }
        val remove = ArrayList<Int>().apply {
            addAll(existingSelection)
            // Remove holds positions selected now but absent from otherSelection.
            removeAll(otherPositions)
        }

        // unselect all items which are not selected in the 2nd list
        for (position in remove) if (adapter.isSelected(position)) {
            hasChanged = true
            adapter.toggle(position)
            changed.add(position)
        }

        // select all missing position.
        for (position in otherPositions) if (!adapter.isSelected(position)) {
            hasChanged = true
            adapter.toggle(position)
            changed.add(position)
        }

        // notify changes for all updated items.
        for (position in changed) adapter.notifyItemChanged(position)
        return hasChanged
    }

    /**
     * Calls to adapter to toggle selection depending on the current action mode and selection.
     */
    fun handleItemClick(item: I): Boolean = when (mMode) {
        // Single selection always selects; clicking the selected item does not unselect it.
        SelectionMode.SINGLE_SELECTION -> {
            setItemSelected(item, true)
            false
        }
        SelectionMode.MULTIPLE_SELECTION -> {
            toggleSelection(mAdapter.positionOf(item))
            false
        }
        SelectionMode.NONE -> false
        // Returns true only while the action mode is open, meaning the click was consumed.
        SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (state == ActionModeState.OPENED) {
            toggleSelection(mAdapter.positionOf(item))
            // When the last item is unselected, the action mode is closed instead of showing a
            // count of 0.
            if (mAdapter.selectedCount() > 0) updateTitle() else actionMode?.finish()
            true
        } else false
        else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
    }

    /**
     * Simply toggles selection. Notifies the adapter selection changed.
     */
    fun setItemSelected(item: I, selected: Boolean) {
        val position = mAdapter.positionOf(item)
        // Toggles only when the state differs, so repeated calls with the same value do nothing.
        if (mAdapter.isSelected(position) != selected) {
            toggleSelection(position)
            mAdapter.notifyItemChanged(position)
        }
    }

    fun selectItem(item: I, selected: Boolean) {
        when (mMode) {
            // single and multiple selection modes simply request state change to adapter.
            SelectionMode.SINGLE_SELECTION, SelectionMode.MULTIPLE_SELECTION -> setItemSelected(item, selected)
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (state) {
                ActionModeState.OPENED -> {
                    setItemSelected(item, selected)
                    if (mAdapter.selectedCount() > 0) updateTitle() else actionMode?.finish()
                }
                ActionModeState.CLOSED -> {
                    // Selecting in this mode requires the action mode to be opened first.
                    Log.e("RecyclerActionMode", "Cannot select item : MultipleSelection not opened.")
                }
            }
            SelectionMode.NONE -> Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    /**
     * Returns true if there was a selection to clear, false if it was already empty.
     */
    fun clearSelection(startClear: Boolean): Boolean {
        if (mAdapter.selectedCount() > 0) {
            try {
                mAdapter.clearSelection() // may throw concurrent modification
                return true
            } catch (exception: ConcurrentModificationException) {
                // A concurrent modification is retried once; the second failure is reported as
                // cleared.
                return if (!startClear) clearSelection(true) else true
            }
        } else return false
    }

    /**
     * Toggles selection of the given position, updating the adapter selection mode on first
     * selection or when the only selected item is unselected.
     */
    fun toggleSelection(position: Int) {
        with(mAdapter) {
            val selection = selectedPositions()
            // In action mode, the adapter selection mode is left unchanged here and handled by the
            // action mode callbacks.
            if (mMode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {

                // On the first selection the adapter selection mode is set from mMode, passed as
                // an ordinal.
                if (selection.isEmpty()) {
                    when (mMode) { // first selection depends on select mode
                        SelectionMode.SINGLE_SELECTION -> setSelectionMode(SelectionMode.SINGLE_SELECTION.ordinal)
                        SelectionMode.NONE -> throw IllegalArgumentException("Cannot start selection : no action mode selected")
                        SelectionMode.MULTIPLE_SELECTION, SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                            setSelectionMode(SelectionMode.MULTIPLE_SELECTION.ordinal)
                        }
                        else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
                    }
                } else if (selection.size == 1 && selection.contains(position)) {
                    // selecting same again : unselect current one and go back to mode NONE
                    setSelectionMode(SelectionMode.NONE.ordinal)
                }

            }

            // The toggle runs after the mode change, so the adapter is in the right mode when it
            // changes.
            toggle(position)
        }
    }

    fun finishSelection() {
        when (mMode) {
            SelectionMode.NONE, SelectionMode.SINGLE_SELECTION, SelectionMode.MULTIPLE_SELECTION -> {
                clearSelection(false)
            }
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                if (state == ActionModeState.OPENED) {
                    clearSelection(false)
                    actionMode?.finish()
                }
            }
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    fun updateTitle() {
        // The title shows the number of selected items.
        actionMode?.title = mAdapter.selectedCount().toString()
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean =
        callbacks?.onMenuItemSelected(item.itemId) ?: false

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // A null listener counts as accepting the mode; only an explicit false rejects it and
        // clears the selection.
        if (callbacks?.onCreateActionMode(mode, menu) == false) {
            clearSelection(false)
            return false
        } else {
            // Kept so later selection changes can update the title or finish the mode.
            actionMode = mode
            state = ActionModeState.OPENED
            updateTitle()
            return true
        }
    }

    /**
     * Returns false because nothing in the menu changes after creation.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        // The listener is told before the selection is cleared, while it can still read it.
        callbacks?.onSelectionCleared()
        clearSelection(false)
        // Resetting mode and state here covers closing from any source, including the back button.
        mAdapter.setSelectionMode(SelectionMode.NONE.ordinal)
        this.state = ActionModeState.CLOSED
        this.actionMode = null
    }
}
