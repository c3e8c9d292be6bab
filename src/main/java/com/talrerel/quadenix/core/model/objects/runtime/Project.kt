/*
 * Keeps a user's project in memory: its stored identity (id, name, photo, last update), the save
 * and user-change flags, its tags and its furniture configurations. Ordinary configurations live
 * in a LinkedHashMap keyed by instance id, while a room configuration with furniture is handed to
 * the environment's room. Lookups, removal and copies look in both places. prepareForCreation,
 * removeAllIds and clear reset ids so that a later save writes new rows, and projectListener hears
 * of removed configurations without being stored.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.interfaces.parts.ProjectListener
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentManager
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

/**
 * A project of the user: named furniture configurations shown together in an environment (a 3D
 * room, a photo...), with tags such as the customer's name.
 *
 * Configurations are kept by [Configuration.instanceId]. The room configuration of a 3D room is
 * kept in the environment ([EnvironmentManager.room]) rather than with the other configurations:
 * [basicConfigurations] leaves it out and [allConfigurations] adds it.
 *
 * A project is saved when it has a row in the local database ([id] >= 0), and saved for the user
 * when the user chose to keep it in the projects list.
 */
class Project : Taggable<LocalTag>, Serializable, Comparable<Project> {
    /**
     * -1 means there is no database row; isSaved and the reset methods rely on this value. In
     * compareTo, all unsaved projects are equal to each other and come before every saved one.
     */
    private var id: Long = -1L
    private var name: String = ""
    private var photo: String? = null
    private var savedForUser: Boolean = false
    private var userModified: Boolean = false
    /**
     * Starts as the moment the object is built; prepareForCreation sets it to the current time
     * again.
     */
    private var lastUpdate: Date = Date()
    private val environment: EnvironmentManager = EnvironmentManager()
    /**
     * tags() hands out this same list, so callers edit the project's tags directly.
     */
    private val tags: MutableList<LocalTag> = ArrayList()

    /**
     * The configurations other than the room, by instance id, in the order they were added.
     */
    val configurations: LinkedHashMap<Long, Configuration> = LinkedHashMap()

    fun id(): Long = id

    fun setId(id: Long) {
        this.id = id
    }

    fun name(): String = name

    fun setName(name: String?) {
        // A null name is stored as an empty string, so name() never returns null.
        this.name = name ?: ""
    }

    /**
     * Path of the screenshot shown for the project.
     */
    fun photo(): String? = photo

    fun setPhoto(photo: String?) {
        this.photo = photo
    }

    val lastUpdateDate: Date
        get() = lastUpdate

    fun setLastUpdateDate(date: Date) {
        lastUpdate = date
    }

    fun environment(): EnvironmentManager = environment

    /**
     * True when the project has a row in the local database.
     */
    fun isSaved(): Boolean = id >= 0

    /**
     * Gives the property getter its own JVM name, because its default one would clash with the
     * isSaved() function.
     */
    @get:JvmName("isSavedProperty")
    val isSaved: Boolean
        get() = isSaved()

    /**
     * True when the user chose to keep this project in the projects list.
     */
    fun isSavedForUser(): Boolean = savedForUser

    /**
     * The same renaming as for isSaved, here to keep apart from isSavedForUser().
     */
    @get:JvmName("isSavedForUserProperty")
    val isSavedForUser: Boolean
        get() = savedForUser

    /**
     * Only prepareForCreation and clear(true) can turn the flag off again.
     */
    fun setSavedForUser() {
        savedForUser = true
    }

    /**
     * Marks the project as changed by the user since it was last saved.
     */
    fun setModified() {
        userModified = true
    }

    fun isUserModified(): Boolean = userModified

    /** Marks the project as saved: no change of the user's is pending. */
    fun clearModified() {
        userModified = false
    }

    /**
     * Readies this project to be stored as a new one: it loses its id and, unless
     * [keepConfigurationIds], its configurations lose theirs, so new rows are made.
     *
     * @param savedForUser whether the new project is kept in the user's projects list.
     * @param resetModification whether the pending user changes count as saved.
     */
    fun prepareForCreation(savedForUser: Boolean, keepConfigurationIds: Boolean, resetModification: Boolean) {
        id = -1L
        this.savedForUser = savedForUser
        if (!keepConfigurationIds) {
            // Goes through allConfigurations so that the room configuration loses its id too.
            allConfigurations().forEach { it.setId(-1L) }
        }
        if (resetModification) {
            userModified = false
        }
        lastUpdate = Date()
    }

    // Taggable

    override fun taggableId(): Long = id

    override fun taggableType(): Taggable.TaggableType = Taggable.TaggableType.PROJECT

    override fun tags(): MutableList<LocalTag> = tags

    /**
     * Tags are matched by their stored category text, the enum's dbValue.
     */
    fun tagsOfCategory(category: LocalTag.ProjectTagCategory): List<LocalTag> =
        tags.filter { it.category() == category.dbValue }

    fun firstTagOfCategory(category: LocalTag.ProjectTagCategory): LocalTag? =
        tags.firstOrNull { it.category() == category.dbValue }

    /**
     * Adds [tag] unless its name is empty or an equal tag is already there; returns whether it was added.
     */
    fun addTagOfCategory(tag: LocalTag, category: LocalTag.ProjectTagCategory): Boolean {
        // Throws IllegalArgumentException when the tag belongs to a category other than the one
        // given.
        require(tag.category() == category.dbValue) { "Tag $tag is not of category $category" }
        // contains uses LocalTag.equals, so a typed tag with id -1 and the same name and category
        // as a stored one is not added a second time.
        if (tag.name().isEmpty() || tags.contains(tag)) return false
        tags.add(tag)
        return true
    }

    /**
     * Makes [tag] the only tag of [category]; a null tag removes the tags of that category.
     */
    fun replaceUniqueTagOfCategory(tag: LocalTag?, category: LocalTag.ProjectTagCategory) {
        // Every tag of the category is removed first, even one equal to the new tag. At most one
        // tag is then added, without the empty-name check that addTagOfCategory makes.
        tags.removeAll { it.category() == category.dbValue }
        if (tag != null) tags.add(tag)
    }

    // Configurations

    /**
     * The configurations other than the room.
     */
    fun basicConfigurations(): List<Configuration> = ArrayList(configurations.values)

    /**
     * Every configuration, the room (even hidden) last.
     */
    fun allConfigurations(): List<Configuration> {
        // A new list on each call, so callers may change it without touching the project.
        val all = ArrayList<Configuration>(configurations.values)
        // configurationOrNull yields the room whether it is visible or hidden.
        environment.room().configurationOrNull()?.let { all.add(it) }
        return all
    }

    /**
     * The room configuration, or null when there is none or it is hidden and [includeHidden] is
     * false.
     */
    fun roomConfiguration(includeHidden: Boolean): Configuration? {
        val room = environment.room()
        // Example: for a hidden room, roomConfiguration(false) gives null and
        // roomConfiguration(true) gives the room; an empty room gives null either way.
        return if (!room.isEmpty() && (includeHidden || room.isVisible)) room.configuration() else null
    }

    fun hideRoomConfiguration() {
        environment.room().hide()
    }

    /**
     * True only for a room that exists but is hidden.
     */
    fun hasHiddenRoomConfiguration(): Boolean = !environment.room().isEmpty() && !environment.room().isVisible

    /**
     * Adds [configuration] (as the room when it is one) and returns its instance id.
     */
    fun addConfiguration(configuration: Configuration): Long {
        // Only a room configuration with furniture goes to the environment. A room configuration
        // without furniture lands in the map like any other, and a map entry with the same
        // instance id is overwritten.
        if (configuration.hasFurniture() && configuration.isRoom()) {
            environment.room().set(configuration)
        } else {
            configurations[configuration.instanceId()] = configuration
        }
        return configuration.instanceId()
    }

    fun addConfigurations(configurations: Collection<Configuration>) {
        configurations.forEach { addConfiguration(it) }
    }

    /**
     * Leaves out of [toAdd] what this project cannot take: configurations it already has, and a
     * second room when it has one.
     */
    fun prepareConfigurationsToAdd(toAdd: MutableList<Configuration>) {
        // Read once before filtering, and it uses the same room test as addConfiguration.
        val hasRoom = !environment.room().isEmpty()
        // Changes the caller's list in place; nothing is returned.
        toAdd.removeAll { configuration ->
            getConfiguration(configuration.instanceId(), true) != null ||
                (hasRoom && configuration.hasFurniture() && configuration.isRoom())
        }
    }

    /**
     * The configuration with that instance id, looking at the room too when [includeRoom].
     */
    fun getConfiguration(instanceId: Long, includeRoom: Boolean): Configuration? {
        // The map is searched first; the room is checked only when no ordinary configuration has
        // that id.
        configurations[instanceId]?.let { return it }
        if (includeRoom) {
            val room = environment.room().configurationOrNull()
            if (room != null && room.instanceId() == instanceId) return room
        }
        return null
    }

    /**
     * The configuration stored under that database id.
     */
    fun getConfigurationByDBId(id: Long): Configuration? = allConfigurations().firstOrNull { it.id == id }

    /**
     * Removes the configuration with that instance id, the room included.
     */
    fun removeConfiguration(instanceId: Long) {
        val removed = configurations.remove(instanceId)
        // When the id is not in the map it may be the room's, and then the room is cleared from
        // the environment; an unknown id changes nothing.
        if (removed == null) {
            val room = environment.room().configurationOrNull()
            if (room != null && room.instanceId() == instanceId) environment.room().clear()
        } else {
            // What refers to it (the configurator's selection) follows.
            projectListener?.onConfigurationRemoved(removed)
        }
    }

    /**
     * Leaves the room in the environment; clear() removes both.
     */
    fun clearConfigurations() {
        configurations.clear()
    }

    /**
     * Removes the configurations and the environment; with [wipeDefaultState], the project also
     * loses its name, photo, tags and ids, like a new project.
     */
    fun clear(wipeDefaultState: Boolean) {
        // Without wipeDefaultState the id, name, photo, tags and flags stay, so the emptied
        // project still maps to its stored row. lastUpdate is kept in both cases.
        configurations.clear()
        environment.clear()
        if (wipeDefaultState) {
            id = -1L
            name = ""
            photo = null
            tags.clear()
            savedForUser = false
            userModified = false
        }
    }

    /**
     * Sum of the prices of the configurations that display a price.
     */
    val totalPrice: BigDecimal
        get() = basicConfigurations()
            .filter { it.displayPrice(false) }
            .fold(BigDecimal.ZERO) { total, configuration -> total.add(configuration.price()) }

    /**
     * A copy with copies of the configurations, environment and tags.
     */
    fun copy(): Project = Project().also { copyIn(it) }

    /**
     * Makes [target] a copy of this project.
     */
    fun copyIn(target: Project) {
        // The copy keeps the id, so it stands for the same stored row.
        target.id = id
        target.name = name
        target.photo = photo
        target.savedForUser = savedForUser
        target.userModified = userModified
        target.lastUpdate = lastUpdate
        // tags and configurations are vals, so the target's own collections are emptied and
        // refilled rather than replaced; the configurations are put in as copies made by
        // Configuration.copy.
        target.tags.clear()
        target.tags.addAll(tags)
        target.configurations.clear()
        configurations.values.forEach { target.configurations[it.instanceId()] = it.copy() }
        // The room configuration, held by the environment, goes through this call. projectListener
        // is not touched, so the target keeps its own.
        environment.copyIn(target.environment)
    }

    override fun toString(): String = "Project(id=$id, name=$name, configurations=${configurations.size})"

    // For ProjectController: told of changes to this project's configurations; not part of the
    // project's stored form.
    @Transient
    var projectListener: ProjectListener? = null

    // For ProjectController: the project and its configurations lose their database ids, so that
    // a later save stores them anew.
    fun removeAllIds() {
        // Does the same id resets as prepareForCreation but leaves the flags and the date alone.
        id = -1L
        allConfigurations().forEach { it.setId(-1L) }
    }

    // For ProjectController: puts configuration [instanceId] at [transformations]. Null when the
    // project has no such configuration, else the configuration and whether it moved.
    fun moveConfiguration(instanceId: Long, transformations: Transformations): Pair<Configuration, Boolean>? {
        // Also looks at the room, so the room configuration can be moved as well.
        val configuration = getConfiguration(instanceId, true) ?: return null
        // Compared through the equals of Transformations before the new value is set; the value is
        // set even when it is unchanged.
        val moved = configuration.transformations() != transformations
        configuration.setTransformations(transformations)
        return Pair(configuration, moved)
    }

    // For VisualizationMainFragment.kt and ProjectAdapter.
    /**
     * Whether the project shows a price: one of its configurations displays its own. The
     * [priceLists] are the lists it is priced with (null: the catalogs' own prices).
     */
    fun displayPrice(priceLists: List<String>? = null): Boolean =
        basicConfigurations().any { it.hasFurniture() && it.displayPrice(false) }

    /** The project's total with its currency, "" when no configuration shows a price. */
    fun getTotalPriceAsStringWithMoneySymbol(priceLists: List<String>?): String =
        com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
            .totalPriceAndEcotaxAsString(basicConfigurations()).first ?: ""

    /** [getTotalPriceAsStringWithMoneySymbol] at the catalogs' own prices. */
    val totalPriceAsStringWithMoneySymbol: String
        get() = getTotalPriceAsStringWithMoneySymbol(null)

    /** Whether one of the project's furnitures comes in several variants (its price may vary). */
    fun hasConfigurationWithVariants(): Boolean =
        basicConfigurations().any { it.hasFurniture() && it.furniture().hasMultipleVariants() }

    /** Projects sort by their database id (the order they were first saved in). */
    override fun compareTo(other: Project): Int = id.compareTo(other.id)
}
