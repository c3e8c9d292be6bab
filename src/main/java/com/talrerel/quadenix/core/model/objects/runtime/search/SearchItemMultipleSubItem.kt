/*
 * One box of a multiple-choice group. It keeps a link back to its group so that its own changes
 * can keep the group's "all" box in step through updateDefault.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

import com.talrerel.quadenix.core.model.objects.server.ServerTag

/**
 * One check box of a [SearchItemMultiple]: a tag, or the "all" choice ([isDefault], no tag).
 */
class SearchItemMultipleSubItem internal constructor(
    private val parent: SearchItemMultiple,
    private val tag: ServerTag?,
    private val label: String,
    position: Int,
    val isDefault: Boolean,
) : SearchItem(position) {
    var isSelected: Boolean = false

    override fun type(): SearchItemType = SearchItemType.MULTIPLE_CHOICE_SUBITEM

    fun parent(): SearchItemMultiple = parent

    fun tag(): ServerTag? = tag

    fun label(): String = label

    /**
     * Sets the check box, except that "all" cannot be unchecked: it goes off by itself once a tag
     * is checked. Checking "all" unchecks the tags.
     */
    fun limitedSetSelected(selected: Boolean) {
        if (isDefault) {
            if (selected) {
                // Only the boxes change here. Unlike SearchItemMultiple.setSelected, no
                // ShadeSearch is told about the unchecked tags.
                parent.subItems().forEach { if (!it.isDefault) it.isSelected = false }
            }
            // With selected false, this just checks "all" again while no tag is checked.
            parent.updateDefault()
        } else {
            isSelected = selected
            parent.updateDefault()
        }
    }
}
