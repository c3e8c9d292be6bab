/*
 * Builds, for one parent/accessory pair, a copy of the base configuration that shows only that
 * accessory. Its anchor models are swapped for the parent's anchor, the accessory is placed at a
 * fixed location, and the loader's default parts are added. AccessoryConfigurationPipeline creates
 * one mapper per incoming configuration and flat-maps each distinct pair through apply. apply
 * emits that single configuration, or every entry of the list after shade loading when the
 * builder's shade mode includes shades.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AccessoryConfigurationMapper(
        private val pipeline: AccessoryConfigurationPipeline,
        private val configuration: Configuration
) : Function<Pair<Modifiable, Accessory>, Flowable<Configuration>> {
    override
    fun apply(pair: Pair<Modifiable, Accessory>): Flowable<Configuration> {
        val parent = pair.first
        val accessory = pair.second

        //create new configuration
        val newConfig = configuration.copy()
        //clean the models
        val models = newConfig.structure().models()
        // Drops every model whose file type is "anchor", so the only anchor left is the parent's,
        // which is added next if the parent has one.
        models.removeIf(AnchorDocumentFilter)
        //add relative attached anchor
        parent.models("anchor").firstOrNull()?.let { anchor -> models.add(anchor) }
        //copy the accessory because it changes its location
        val displayedAccessory: Accessory = accessory.copy(
                PartInstance.from(
                        null,
                        PartInstance.PartLocation(1L, -1L, accessory.relationship().location().targets
                        ),
                        accessory.relationship().compatibility()
                )
        )
        //only keep the displayed accessory
        newConfig.accessories().clear()
        // Shades are cleared as well, so the only shades left are those loaded below whose parent
        // is present.
        newConfig.shades().clear()
        newConfig.storeDisplayedPart(displayedAccessory)
        //add the parts loaded for the accessory
        pipeline.builder.configurationLoader.loadDefaultParts(newConfig, displayedAccessory, null, emptyList())
            .forEach {
                // Extra accessories that come back from default loading are stored only when the
                // pipeline builder has useDefaultConfig set; otherwise they are discarded.
                if (pipeline.builder.useDefaultConfig && it.partType() == ModelType.accessory) {
                    newConfig.storeDisplayedPart(it as Accessory)
                }
                // A loaded shade is kept only when its location's parentId resolves to a
                // modifiable in the new configuration; shades of absent parents are skipped.
                if (it.partType() == ModelType.shade
                        && newConfig.modifiableForInstanceId(it.relationship().location().parentId, false) != null) {
                    newConfig.storeDisplayedPart(it as Shade)
                }
            }
        // With includeShades true, the configuration is put in a mutable list so loadShades(list,
        // true) can work on it, and every element left in that list is emitted.
        return when (pipeline.builder.shadeMode.includeShades) {
            true -> mutableListOf(newConfig).also {
                pipeline.builder.loadShades(it, true)
            }.let { Flowable.fromIterable(it) }
            false -> Flowable.just(newConfig)
        }
    }
}
