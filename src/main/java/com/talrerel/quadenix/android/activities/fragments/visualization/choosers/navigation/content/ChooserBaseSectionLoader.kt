/*
 * Builds the content of a part chooser from the controller's filter groups and hands it to the
 * chooser's handler as a deferred update. It keeps the groups that match the navigation item's
 * section and gathers their items that have an Optionable form. It also maps each kept group to
 * the category whose id is the navigation item's id. The chooser's prepareItems turns these into
 * an update action, which a PendingTargetsUpdate wraps and the handler posts. The post is delayed
 * only when the controller state is filtered, and that flag is cleared once the update is
 * scheduled.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content

import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import com.talrerel.quadenix.core.model.interfaces.Optionable
import app.ui.chooser.targets.PendingTargetsUpdate

/**
 * Runs on a ChooserHolder, so callers pass an instance to runOnView rather than calling it
 * directly.
 */
class ChooserBaseSectionLoader(val chooser: Chooser_Base) : (Chooser_Base.ChooserHolder) -> Unit {
    override fun invoke(h: Chooser_Base.ChooserHolder) {
        // An early return here also leaves controller.state.filtered untouched.
        if (chooser.activity == null || !chooser.isEnabled) return
        val controller = chooser.chooserController ?: return
        val filteredItems: MutableList<Optionable> = ArrayList()
        // A negative section id selects no section at all.
        val sectionId = chooser.navigationItem.sectionId
        // A null section id is not treated as the all-category case. For example, -1 makes this
        // true, so the loop below is skipped and both sectionsToDisplay and filteredItems stay
        // empty.
        val isAllCategory = sectionId != null && sectionId < 0L
        val selectedSection = if (isAllCategory) {
            null
        } else {
            // A null result leaves selectedSection null, and the loop below then keeps every
            // group.
            chooser.navigationItem.resolveSection(controller.state)
        }

        val navigationItemId = chooser.navigationItem.getItemId()

        val sectionsToDisplay = ArrayList<ChooserGroup>()
        // The second argument passes along whether the display mode shows search results.
        val sections = controller.getFilters(navigationItemId, chooser.navigationItem.displayMode.displaysSearchResults)
        if (!isAllCategory) {
            for (processedSection in sections) {
                if (selectedSection != null && processedSection != selectedSection) {
                    // Section is explicitly specified and this one doesn't match.
                    continue
                }
                sectionsToDisplay.add(processedSection)
                // Items whose asOptionable returns null are left out of the targets list.
                for (item in processedSection.allItems) {
                    val optionable = item.asOptionable()
                    if (optionable != null) {
                        filteredItems.add(optionable)
                    }
                }
            }
        }

        // A LinkedHashMap keeps the groups in the same order as sectionsToDisplay.
        val items: MutableMap<ChooserGroup, ChooserCategory> = LinkedHashMap<ChooserGroup, ChooserCategory>()
        for (section in sectionsToDisplay) {
            if (selectedSection != null && selectedSection != section) {
                continue
            }
            // A group whose root category has no category with this id gets no map entry, but it
            // stays in sectionsToDisplay.
            section.rootCategory.findById(navigationItemId)?.let { category ->
                items[section] = category
            }
        }

        // prepareItems returns a function rather than applying the items, so the work happens when
        // the posted update runs.
        val update = chooser.prepareItems(sectionsToDisplay, items)

        // A filtered chooser waits for the medium animation time since the fragment creation.
        val duration =
            if (controller.state.filtered) {
                h.resources.getInteger(
                    android.R.integer.config_mediumAnimTime,
                ).toLong()
            } else {
                0L
            }
        val pendingUpdate = PendingTargetsUpdate(
            filteredItems,
            update,
            this,
            h,
        )
        if (duration > 0L) {
            // Delay is measured from fragment creation. With a 400 ms duration and creation 150 ms
            // ago, wait is 250 and the post is delayed 250 ms. With creation 500 ms ago, wait is
            // -100 and the update is posted at once.
            val wait = duration - (System.currentTimeMillis() - chooser.creationTime)
            if (wait > 0L) {
                chooser.handler.postDelayed(pendingUpdate, wait)
            } else {
                chooser.handler.post(pendingUpdate)
            }
        } else {
            chooser.handler.post(pendingUpdate)
        }
        // The flag is cleared after scheduling but before the posted update runs, so later loads
        // post without delay until something sets it again.
        controller.state.filtered = false
    }
}
