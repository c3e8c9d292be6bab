/*
 * A node of the shade category tree. The parent is fixed at construction, children are added
 * afterwards with addChild, and a shade count for the current target can be stored. Equality goes
 * by id, so a copy made to hold a different count still matches the category it came from.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A category of shades (shade_categories row), in a tree of categories.
 */
class ShadeCategory(
    private val id: Long,
    private val name: String,
    private val parent: ShadeCategory?,
    private val photo: Photo?,
) : Comparable<ShadeCategory> {
    /**
     * This list is not filled from the parent link; a category's children are only those added
     * with addChild.
     */
    private val children: MutableList<ShadeCategory> = ArrayList()

    // Shades counted under the category for the current target, once counted.
    private var shadeCount: Int? = null

    fun id(): Long = id

    fun name(): String = name

    fun parent(): ShadeCategory? = parent

    fun photo(): Photo? = photo

    /** The name after the names of its parents, root first. */
    fun nameWithParents(): String = parent?.let { it.nameWithParents() + " / " + name } ?: name

    fun addChild(child: ShadeCategory) {
        children.add(child)
    }

    fun subcategoriesCount(): Int = children.size

    /** This category and every category below it. */
    fun childrenWithAllChildren(): List<ShadeCategory> =
        listOf(this) + children.flatMap { it.childrenWithAllChildren() }

    fun shadeCount(): Int? = shadeCount

    /**
     * A copy sharing the parent and children, with its own shade count, to change without
     * changing this category.
     */
    fun copy(): ShadeCategory = ShadeCategory(id, name, parent, photo).also {
        it.children.addAll(children)
        it.shadeCount = shadeCount
    }

    fun setShadeCount(count: Int?) {
        shadeCount = count
    }

    // Copies stand for the same category.
    override fun equals(other: Any?): Boolean = other is ShadeCategory && other.id == id

    override fun hashCode(): Int = id.hashCode()

    // For PartChooser: categories are listed by their full name, then by id.
    override fun compareTo(other: ShadeCategory): Int {
        // For example, "A / B" sorts before "A / C"; equal full names fall back to ordering by id.
        val byName = nameWithParents().compareTo(other.nameWithParents())
        return if (byName != 0) byName else id.compareTo(other.id)
    }
}
