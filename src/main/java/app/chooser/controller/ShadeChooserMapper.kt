/*
 * Builds the shades tab configuration from a list of zone entries and the selection.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserSelection
import app.chooser.controller.PartChooser.ChooserTab
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the zone entries of a selection into the shades chooser; the subtitle is the parent
 * location's zones guidance, else a lone entry's name.
 */
class ShadeChooserMapper(val owner: ChooserController, val zonesGuidance: String?, val selection: ChooserSelection) :
    Function<List<ChooserEntry>, ChooserConfiguration> {
    /**
     * A blank guidance counts as absent: with a guidance of " ", one entry named Walls gives the
     * subtitle Walls and two entries give null. The entries are copied into a new mutable list.
     */
    override fun apply(entries: List<ChooserEntry>): ChooserConfiguration =
        ChooserConfiguration(
            ChooserTab.SHADES, entries.toMutableList(),
            zonesGuidance?.takeIf { it.isNotBlank() } ?: entries.singleOrNull()?.name, selection
        )
}
