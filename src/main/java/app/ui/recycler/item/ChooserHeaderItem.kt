/*
 * Gives section headers an identity by their content alone, so two header objects built around
 * equal content count as one header.
 */
package app.ui.recycler.item

import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Section header of the app's lists (the chooser's and the category grid's): a FlexibleAdapter
 * header that holds the [content] its section is about; subclasses give its layout and binding.
 */
abstract class ChooserHeaderItem<RAW>(private val content: RAW) : AbstractHeaderItem<FlexibleViewHolder>() {

    fun content(): RAW = content

    /** FlexibleAdapter finds a section's header by equality: headers of the same content are one. */
    override fun equals(other: Any?): Boolean = other is ChooserHeaderItem<*> && other.content == content

    /**
     * Agrees with equals: equal contents give equal hashes, and a null content hashes to 0, so all
     * headers of null content are equal and hash alike.
     */
    override fun hashCode(): Int = content?.hashCode() ?: 0
}
