/*
 * Turns a list of (chooser entry, accessory list) pairs into SectionResult objects for the
 * chooser. It first gathers every accessory from all pairs and fills them in one catalog call. It
 * then builds one SectionResult per entry that has accessories, each holding a single category of
 * chooser items. The result list is returned wrapped in a Flowable that emits it once.
 */
package app.chooser.controller

import app.chooser.controller.ChooserController.SectionResult
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserCategory as ChooserGroup
import app.data.db.DataLayer as CatalogServices
import app.configuration.bridge.LoadOptions as AccessoryScope
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.utils.ValuePair
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class PartChooserItemMapper<T : Any, R : Any>(val configuration: Configuration) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val partAccessorySets = t as List<ValuePair<*, *>>
        val tempAccessorySets = mutableListOf<Any?>()
        for (accessorySet in partAccessorySets) {
            tempAccessorySets.addAll(accessorySet.second as Collection<Any?>)
        }
        // Fills all gathered accessories in one call, using the ALL scope and the configuration's
        // catalog, before any section is built.
        CatalogServices.instance!!.accessories()
            .fillWithMode(tempAccessorySets.filterIsInstance<Accessory>(), configuration.requireCatalog(), AccessoryScope.ALL)
        val result = mutableListOf<SectionResult>()
        for (accessorySets in partAccessorySets) {
            val part = accessorySets.first as ChooserEntry
            val set = accessorySets.second as List<Accessory>
            val groupDescriptor = SectionResult().apply {
                this.section = part
            }
            val partGroup = ChooserGroup()
            // An entry with an empty accessory list produces no SectionResult at all.
            if (set.isNotEmpty()) {
                // A non-zero itemId adds a leading item with no accessory. For example, itemId 5
                // with two accessories gives three items, while itemId 0 with two accessories
                // gives two.
                if (part.itemId != 0L) {
                    val partChooserItem = PartChooserItem(part.itemId)
                    partGroup.items.add(partChooserItem)
                }
                for (accessory in set) {
                    partGroup.items.add(PartChooserItem(part.itemId, accessory))
                }
                if (partGroup.items.isNotEmpty()) {
                    groupDescriptor.categories.add(partGroup)
                }
                result.add(groupDescriptor)
            }
        }
        return Flowable.just(result) as R
    }
}
