/*
 * Returns all groups when the presenter's project state has no shade category. Otherwise it
 * returns a one-element list with the first group whose shade category id matches, or all groups
 * if none matches.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserCategory as ChooserGroup
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter

class ShadeCategoryFilter(val shades: Map<Long, ChooserGroup>) : (ConfiguratorPresenter) -> Any {
    override fun invoke(it: ConfiguratorPresenter): Any {
        val firstNotNull = it.controller?.projectState?.shadeCategory
            ?: return shades.values
        for (group in shades.values) {
            if (group.shadeCategory?.id() == firstNotNull.id()) {
                return listOf(group)
            }
        }
        return shades.values
    }
}
