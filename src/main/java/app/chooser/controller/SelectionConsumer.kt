package app.chooser.controller

import app.configurator.presenter.ToolboxView
import com.badlogic.gdx.utils.LongArray
import io.reactivex.rxjava3.functions.Consumer

class SelectionConsumer<T>(val owner: SelectionOwner) : Consumer<LongArray> {
    override fun accept(item: LongArray) {
        // Copies the primitive array into a list of ids, in the same order.
        val ids = (0 until item.size).map { item.get(it) }
        val changed = owner.outer.projectController
                .updateDisplayedConfigurations(ids, true)

        // Nothing else is done when the displayed configurations did not change.
        if (!changed) return

        val modes = ArrayList<ToolboxView.ToolboxMode>()

        // Configuration is selected.
        if (owner.outer.presenter.isCurrentConfiguration(owner.outer.projectController.currentState.currentConfiguration()))
            modes.add(ToolboxView.ToolboxMode.CONFIGURATION)

        // Replacing an accessory.
        if (owner.outer.projectController.loadMode.isReplacement)
            modes.add(ToolboxView.ToolboxMode.CATALOG_REPLACE)

        // With no accessory selected, both flags passed to tryCloseToolbox are true.
        val opened = owner.outer.projectController.currentState.selectedAccessories().isEmpty()
        owner.outer.presenter.tryCloseToolbox(opened, opened, *modes.toTypedArray())
    }
}
