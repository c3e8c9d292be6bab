/*
 * Lets furnitures and captures share one list type. Each reports its kind, id, name, catalog and
 * list photo, and they compare with each other.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.category_child.ChildType

/**
 * An item listed under a category: a furniture or a capture.
 */
interface CategoryChild : Comparable<CategoryChild> {
    fun type(): ChildType

    fun id(): Long

    fun name(): String

    fun catalog(): Catalog

    /** Path or URL of the photo shown for the item in lists. */
    fun mainPhoto(): String?
}
