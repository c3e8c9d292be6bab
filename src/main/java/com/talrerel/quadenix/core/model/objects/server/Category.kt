/*
 * Builds a category from a reused holder by copying each field at construction. The repository
 * then attaches child categories and a photo afterwards. Children go in through
 * addCategoryChildren and come out as the same live list. Ordering is position within the parent,
 * then id, while equality uses the id alone.
 */
package com.talrerel.quadenix.core.model.objects.server

import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint

/**
 * A category of a catalog (categories row), with its child categories once attached.
 */
class Category(data: CategoryTempData) : java.io.Serializable, Comparable<Category> {
    /**
     * Each field is copied from the holder here, because the repository reuses one holder for
     * every row.
     */
    private val id: Long = data.id
    val parentId: Long = data.parentId
    val name: String = data.name
    val isMainCategory: Boolean = data.isMainCategory
    /**
     * The !! throws when the holder carries no catalog, so the catalog must be set before
     * construction.
     */
    private val catalog: Catalog = data.catalog!!
    /**
     * compareTo orders by this first and then by id. Positions 1 and 3 sort 1 first, and two
     * categories at position 2 with ids 8 and 5 sort 5 first.
     */
    val position: Long = data.position
    val shortName: String = data.shortName
    val subtitle: String = data.subtitle
    // How the category's photos are fitted; PARENT_POLICY defers to the catalog.
    val photoStyle: PhotoStyle? = data.photoStyle
    private val parametricEntryPoint: ParametricEntryPoint? = data.parametricEntryPoint
    val childrenSorting: SortingOrder? = data.childrenSorting
    private val url: String? = data.url
    val hasFurnitures: Boolean = data.hasFurnitures
    val hasCaptures: Boolean = data.hasCaptures
    val parent: Category? = data.parent

    /**
     * Starts empty. categoryChildren returns this list itself, so callers see children added
     * later.
     */
    private val children: MutableList<Category> = ArrayList()

    // Set once the category photos are read.
    private var photo: Photo? = null

    fun id(): Long = id

    fun catalog(): Catalog = catalog

    fun url(): String? = url

    // For ItemsUpdateRunnable.
    fun hasUrl(): Boolean = !url.isNullOrBlank()

    fun parametricEntryPoint(): ParametricEntryPoint? = parametricEntryPoint

    /** Whether furnitures or captures hang directly under this category. */
    fun hasChildItems(): Boolean = hasFurnitures || hasCaptures

    fun categoryChildren(): List<Category> = children

    /**
     * Appends in the given order without checking for duplicates, so adding the same category
     * twice lists it twice.
     */
    fun addCategoryChildren(categories: Collection<Category>) {
        children.addAll(categories)
    }

    fun photo(): Photo? = photo

    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    /**
     * The id alone decides, so two reads of the same row are equal whatever children or photo they
     * carry.
     */
    override fun equals(other: Any?): Boolean = other is Category && other.id == id

    override fun hashCode(): Int = id.hashCode()

    /**
     * Mutable holder the repository fills from a row, reused from row to row.
     */
    class CategoryTempData {
        var id: Long = 0L
        var parentId: Long = 0L
        var name: String = ""
        var isMainCategory: Boolean = false
        var catalog: Catalog? = null
        var position: Long = 0L
        var shortName: String = ""
        var subtitle: String = ""
        var photoStyle: PhotoStyle? = null
        var parametricEntryPoint: ParametricEntryPoint? = null
        var childrenSorting: SortingOrder? = null
        var url: String? = null
        var hasFurnitures: Boolean = false
        var hasCaptures: Boolean = false
        var parent: Category? = null
    }

    // For CategoryAdapter (its grid items order by their content).
    /** Categories order by their position in their parent, then by id. */
    override fun compareTo(other: Category): Int =
        compareValuesBy(this, other, { it.position }, { it.id })
}
