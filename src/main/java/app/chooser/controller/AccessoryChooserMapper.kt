/*
 * Maps the emitted accessory entries into a chooser configuration for the accessories tab.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserSelection
import app.chooser.controller.PartChooser.ChooserTab
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the accessory entries of a selection into the accessories chooser; a lone entry's name
 * becomes the subtitle.
 */
class AccessoryChooserMapper(val owner: ChooserController, val selection: ChooserSelection) :
    Function<List<ChooserEntry>, ChooserConfiguration> {
    /**
     * singleOrNull gives a name only for exactly one entry, so zero or two entries give a null
     * subtitle. The entries are copied into a new mutable list.
     */
    override fun apply(entries: List<ChooserEntry>): ChooserConfiguration =
        ChooserConfiguration(ChooserTab.ACCESSORIES, entries.toMutableList(), entries.singleOrNull()?.name, selection)
}
