/*
 * Wraps chooser entries into an ACCESSORIES chooser configuration that carries the owner's current
 * selection. Guidance comes from the entry only when the list holds exactly one entry; otherwise
 * it is null.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserTab as ConfigurationType
import app.chooser.controller.AssemblyLocationsSource as AssemblyTargetsLoader
import io.reactivex.rxjava3.functions.Function

class ChooserSectionsMapper(val owner: AssemblyTargetsLoader) : Function<List<ChooserEntry>, ChooserConfiguration> {
    override fun apply(entries: List<ChooserEntry>) =
            ChooserConfiguration(ConfigurationType.ACCESSORIES, entries.toMutableList(), entries.singleOrNull()?.guidance, owner.selection)
}
