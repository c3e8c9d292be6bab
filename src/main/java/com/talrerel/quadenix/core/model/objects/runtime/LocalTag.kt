/*
 * Models a device-stored tag whose identity is its text and category only, so a freshly typed tag
 * (id -1) finds its stored twin in lists and sets. Once the tag is stored, setId gives it the
 * database id.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import java.io.Serializable

/**
 * Tag stored on the device and linked to taggable entities (projects), for example the customer
 * name of a project. [category] holds the [ProjectTagCategory.dbValue] of its category.
 *
 * Two tags are equal when their name and category are equal, whatever their ids: a tag typed by
 * the user (id -1) matches the stored one with the same text.
 */
class LocalTag(
    private var id: Long,
    private val name: String,
    private val category: String,
) : Serializable {

    /**
     * A tag not stored yet, with the id -1.
     */
    constructor(name: String, category: String) : this(-1L, name, category)

    fun id(): Long = id

    /**
     * Changing the id leaves equals and hashCode untouched, so a tag can get its id while it is
     * held in a hash set.
     */
    fun setId(id: Long) {
        this.id = id
    }

    fun name(): String = name

    fun category(): String = category

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalTag) return false
        return name == other.name && category == other.category
    }

    /**
     * Built from the same two fields as equals, so equal tags always land in the same hash bucket.
     */
    override fun hashCode(): Int = 31 * name.hashCode() + category.hashCode()

    override fun toString(): String = "LocalTag($id, $name, $category)"

    /**
     * Categories of the tags of a project, with the value stored in the local_tag.category column.
     */
    enum class ProjectTagCategory(val dbValue: String) {
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login"),
        CUSTOM("custom"),
    }
}
