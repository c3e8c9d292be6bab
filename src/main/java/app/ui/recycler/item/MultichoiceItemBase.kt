/*
 * Puts three adapter roles in one row for a multiple-choice filter. It is an expandable item whose
 * sub-items are the choice rows, the header of that section, and a ListItem ordered by its
 * filter's position. The adapter reads the row's state through isExpanded and getSubItems, which
 * are backed by the expanded flag and the subEntries list. Equality and hashing depend only on the
 * wrapped model.
 */
package app.ui.recycler.item

import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder

/**
 * Expandable header row of a multiple-choice search filter: it holds the filter ([model]) and its
 * choices' rows ([subEntries]), which the list shows below it while it is [expanded]. It is also
 * the section header of those rows.
 */
abstract class MultichoiceItemBase(val model: SearchItem) :
    AbstractFlexibleItem<ExpandableViewHolder>(),
    IExpandable<ExpandableViewHolder, IFlexible<*>>,
    IHeader<ExpandableViewHolder>,
    ListItem<SearchItem, ExpandableViewHolder> {

    /** Whether the choices show below the row. */
    @JvmField
    var expanded: Boolean = true

    /** The rows of the filter's choices; null until the first is added. */
    var subEntries: MutableList<IFlexible<*>>? = null

    override fun isExpanded(): Boolean = expanded

    /**
     * Writes the same field that isExpanded reads, so the adapter's toggle and direct writes to
     * expanded stay in step.
     */
    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    /** Filters are not nested: the row is at the list's first level. */
    override fun getExpansionLevel(): Int = 0

    /**
     * While subEntries is null, each call returns a new empty list that is not stored, so items
     * added to it do not stay; rows are kept only once subEntries is set.
     */
    override fun getSubItems(): MutableList<IFlexible<*>> = subEntries ?: mutableListOf()

    override fun type(): ListItem.ItemKind = ListItem.ItemKind.OTHER

    override fun content(): SearchItem = model

    /** Rows follow the filters' positions in the search panel. */
    override fun compareTo(other: ListItem<SearchItem, ExpandableViewHolder>): Int =
        model.position.compareTo(other.content().position)

    /**
     * Two rows that wrap equal filters are equal whatever their expansion or choices, so a rebuilt
     * row matches the one already in the list.
     */
    override fun equals(other: Any?): Boolean = other is MultichoiceItemBase && other.model == model

    /**
     * Hashes only the model, as equals compares only the model.
     */
    override fun hashCode(): Int = model.hashCode()
}
