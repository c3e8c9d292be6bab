/*
 * Groups the check boxes of one tag category as sub-rows whose positions follow right after this
 * row, with "all" first. setSelected changes boxes and reports each tag change to a ShadeSearch
 * under this row's position. loadSelection rebuilds the boxes from saved ids without reporting
 * anything. After every change, updateDefault keeps "all" checked exactly when no tag box is.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.ServerTag

/**
 * A group of tags of one tag category, each a check box ([subItems]); the first check box, "all"
 * ([allLabel]), stands for no filter. Shades must have one of the checked tags.
 */
class SearchItemMultiple(
    val catalog: Catalog,
    private val allLabel: String,
    private val category: String?,
    position: Int,
) : SearchItem(position) {
    /**
     * Index 0 is always the "all" box added by init. The tag boxes follow in the order addChoices
     * received them.
     */
    private val subItems: MutableList<SearchItemMultipleSubItem> = ArrayList()

    init {
        // The "all" choice comes first and is checked while no tag is.
        subItems.add(SearchItemMultipleSubItem(this, null, allLabel, position + 1, true).also { it.isSelected = true })
    }

    override fun type(): SearchItemType = SearchItemType.MULTIPLE_CHOICE

    /**
     * The tag category of the group.
     */
    fun label(): String = category ?: ""

    /**
     * Adds a check box for each tag, after those already there.
     */
    fun addChoices(tags: Collection<ServerTag>) {
        for (tag in tags) {
            // Positions carry on from the row. Example: with position 5, "all" is 6 and the tags
            // get 7, 8 and so on, continuing the count across several calls.
            subItems.add(SearchItemMultipleSubItem(this, tag, tag.name(), position + subItems.size + 1, false))
        }
    }

    fun subItems(): List<SearchItemMultipleSubItem> = subItems

    /**
     * Number of checked tags, the "all" choice left out.
     */
    fun selectedItemsCount(): Int = subItems.count { !it.isDefault && it.isSelected }

    /**
     * Tag boxes are the non-default ones and always carry a tag, so mapNotNull drops nothing here.
     */
    fun selectedTagIds(): List<Long> = subItems.filter { !it.isDefault && it.isSelected }.mapNotNull { it.tag()?.id() }

    /**
     * Checks the tags selected for this row, and "all" when there is none.
     */
    fun loadSelection(selectedTagIds: Collection<Long>) {
        for (subItem in subItems) {
            // Tag boxes always have a tag, hence the !!. The "all" box is left to updateDefault.
            if (!subItem.isDefault) subItem.isSelected = subItem.tag()!!.id() in selectedTagIds
        }
        updateDefault()
    }

    /**
     * Checks or unchecks [tag] (the "all" choice for null) and reports it to [search] under this
     * row's position. Checking "all" unchecks every tag.
     */
    fun setSelected(tag: ServerTag?, selected: Boolean, search: ShadeSearch?) {
        if (tag == null) {
            // Unchecking "all" changes nothing directly: updateDefault below checks it again while
            // no tag is checked.
            if (selected) {
                for (subItem in subItems) {
                    if (!subItem.isDefault && subItem.isSelected) {
                        subItem.isSelected = false
                        // Each removed tag is reported on its own, so the search's version grows
                        // once for every tag that was checked.
                        search?.removeTag(position, subItem.tag()!!.id())
                    }
                }
            }
        } else {
            // Boxes are matched by tag id, not by object identity.
            subItems.firstOrNull { it.tag()?.id() == tag.id() }?.isSelected = selected
            if (selected) search?.addTag(position, tag.id()) else search?.removeTag(position, tag.id())
        }
        updateDefault()
    }

    /**
     * "All" is checked exactly when no tag is.
     */
    internal fun updateDefault() {
        // Example: checking tag 7 makes the count 1 and turns "all" off, and unchecking it makes
        // the count 0 and turns "all" back on.
        val noneSelected = selectedItemsCount() == 0
        subItems.filter { it.isDefault }.forEach { it.isSelected = noneSelected }
    }
}
