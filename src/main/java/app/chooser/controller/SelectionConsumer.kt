/*
 * Applies a selected id array to the project state. Only when the displayed configurations
 * actually change does it ask the presenter to close the toolbox, passing CONFIGURATION when the
 * single selected configuration is the presenter's current one and CATALOG_REPLACE during a
 * replacement load. Both close flags are true only when there is no pending id map.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as SelectionOwner
import app.chooser.controller.ui.ConfiguratorPresenterImpl
import app.configurator.presenter.ToolboxView
import com.badlogic.gdx.utils.LongArray
import io.reactivex.rxjava3.functions.Consumer

class SelectionConsumer<T>(val owner: SelectionOwner) : Consumer<LongArray> {
    override fun accept(item: LongArray) {
        // Copies the primitive LongArray into a List<Long> for updateDisplayedConfigurations.
        val ids = (0 until item.size).map { item.get(it) }
        val presenter = owner.getPresenter() as ConfiguratorPresenterImpl
        val changed = owner.projectState
                .updateDisplayedConfigurations(ids, true)

        if (!changed) return

        val modes = ArrayList<ToolboxView.ToolboxMode>()

        // Configuration is selected.
        if (owner.projectState.currentState.singleSelectedConfiguration?.let { presenter.isCurrentConfiguration(it) } == true)
            modes.add(ToolboxView.ToolboxMode.CONFIGURATION)

        // Replacing an accessory.
        if (owner.projectState.loadMode.isReplacement)
            modes.add(ToolboxView.ToolboxMode.CATALOG_REPLACE)

        val opened = owner.projectState.currentState.pendingIdMap == null
        presenter.tryCloseToolbox(opened, opened, *modes.toTypedArray())
    }
}
