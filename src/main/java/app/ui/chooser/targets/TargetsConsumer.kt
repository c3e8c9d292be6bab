/*
 * Success path of ConfigurableTargetsSubscriber: wraps each target as an adapter item. It posts
 * the update through the targets' handler so the dataset changes on that handler's thread.
 */
package app.ui.chooser.targets

import app.ui.partchooser.ConfigurableTargetAdapter
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import io.reactivex.rxjava3.functions.Consumer

class TargetsConsumer(chooser: ConfigurableTargetsSubscriber) : Consumer<List<ConfigurableTarget<*>>> {

    val chooser = chooser

    override fun accept(targets: List<ConfigurableTarget<*>>) {
        val adapter = this.chooser.targets.adapter
        // With no adapter the results are dropped; an empty list still clears the adapter.
        if (adapter != null) {
            val items = targets.map { target ->
                ConfigurableTargetAdapter.ConfigurableTargetItem(adapter, target)
            }.toList()
            this.chooser.targets.handler.post { adapter.updateDataSet(items) }
        }
    }
}
