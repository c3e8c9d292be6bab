/*
 * Builds the entries of a part chooser list from one private constructor, which the public
 * constructors fill by kind, leaving the unused fields null. The accessors throw or give a default
 * when the entry's kind lacks that field. Items sort by section, then kind, then content, and are
 * equal by content alone; the header link set later through setSectionHeader is kept out of both.
 * photo and asOptionable turn the held part or theme into a file path and an Optionable for the
 * chooser's loaders.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Theme
import java.io.Serializable

/**
 * One entry of a part chooser: a part or a theme the user can pick, a section header, or an empty
 * entry standing for "no part". [sectionNumber] is the chooser section (entry) the item belongs
 * to, and [sectionHeader] the header shown above it.
 */
class PartChooserItem private constructor(
    private val type: PartChooserItemType,
    private val sectionNumber: Long,
    private val part: BasePart<*>?,
    private val theme: Theme?,
    private val text: String?,
) : Serializable, Comparable<PartChooserItem> {

    /**
     * The empty entry of section [sectionNumber]: choosing it removes the part.
     */
    constructor(sectionNumber: Long) : this(PartChooserItemType.EMPTY, sectionNumber, null, null, null)

    /**
     * The entry of [part] in section [sectionNumber].
     */
    constructor(sectionNumber: Long, part: BasePart<*>) : this(PartChooserItemType.PART_ITEM, sectionNumber, part, null, null)

    /**
     * A section header showing [text].
     */
    constructor(sectionNumber: Long, text: String) : this(PartChooserItemType.HEADER, sectionNumber, null, null, text)

    /**
     * Lets callers pass an Int section number; it is widened to Long and always gives a header
     * entry.
     */
    constructor(sectionNumber: Int, text: String) : this(sectionNumber.toLong(), text)

    /**
     * The entry of [theme].
     */
    constructor(theme: Theme) : this(PartChooserItemType.THEME_ITEM, theme.id(), null, theme, null)

    /**
     * Set after the entry is built, never by a constructor; it stays outside equals, hashCode and
     * compareTo.
     */
    private var sectionHeader: PartChooserItem? = null

    fun type(): PartChooserItemType = type

    fun sectionNumber(): Long = sectionNumber

    /**
     * The part of a part entry; throws for the other kinds.
     */
    fun part(): BasePart<*> = part ?: throw IllegalStateException("Item of type $type has no part")

    /**
     * The theme of a theme entry; throws for the other kinds.
     */
    fun theme(): Theme = theme ?: throw IllegalStateException("Item of type $type has no theme")

    /**
     * The text of a header, empty for the other kinds.
     */
    fun text(): String = text ?: ""

    /**
     * Path or URL of the photo of the part or theme, null when it has none.
     */
    fun photo(): String? {
        // Only part and theme entries can have a photo; headers and empty entries give null.
        val photo: Photo? = when (type) {
            PartChooserItemType.PART_ITEM -> part?.photo()
            PartChooserItemType.THEME_ITEM -> theme?.photo()
            else -> null
        }
        // A photo with no document form also gives null.
        return photo?.asDocument()?.let { Model.files().filePathOrUrl(it) }
    }

    fun sectionHeader(): PartChooserItem? = sectionHeader

    fun setSectionHeader(sectionHeader: PartChooserItem?) {
        this.sectionHeader = sectionHeader
    }

    /**
     * Items are equal when they show the same thing in the same section; the header they are shown
     * under does not count.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartChooserItem) return false
        // Uses the same five fields as hashCode below, which counts a null field as 0, so the two
        // stay consistent.
        return type == other.type && sectionNumber == other.sectionNumber && part == other.part &&
            theme == other.theme && text == other.text
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + sectionNumber.hashCode()
        result = 31 * result + (part?.hashCode() ?: 0)
        result = 31 * result + (theme?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "PartChooserItem($type, section=$sectionNumber)"

    /**
     * Kinds of chooser entries; the order is the one the chooser list reads.
     */
    enum class PartChooserItemType {
        EMPTY,
        HEADER,
        PART_ITEM,
        THEME_ITEM,
    }

    // For PartChooser: items are listed by section, then kind, then the text, part or theme they
    // show.
    override fun compareTo(other: PartChooserItem): Int {
        // Theme entries use their theme id as section number, so they order by that id first.
        // Within one section the empty entry comes first, then the header, then parts, then
        // themes. Text only separates headers, since it is "" for the other kinds.
        var order = sectionNumber.compareTo(other.sectionNumber)
        if (order == 0) order = type.compareTo(other.type)
        if (order == 0) order = text().compareTo(other.text())
        // An entry without a part counts as part id 0 here, and the same holds for themes on the
        // next line.
        if (order == 0) order = (part?.id() ?: 0L).compareTo(other.part?.id() ?: 0L)
        if (order == 0) order = (theme?.id() ?: 0L).compareTo(other.theme?.id() ?: 0L)
        return order
    }

    // For ChooserBaseSectionLoader.
    /** The item as a part to set up; null for an item without a part (a theme, a header). */
    fun asOptionable(): com.talrerel.quadenix.core.model.interfaces.Optionable? =
        part?.let { itemPart ->
            object : com.talrerel.quadenix.core.model.interfaces.Optionable {
                // Exposes the entry's own part; each call to asOptionable builds a new wrapper
                // object.
                override val part: BasePart<*> = itemPart
            }
        }
}
