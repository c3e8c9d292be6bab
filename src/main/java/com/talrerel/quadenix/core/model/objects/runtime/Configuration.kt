/*
 * Holds the live state of one furniture as the user set it up: its catalog objects, the parts
 * placed on it, a display state per parent and two theme trackers, with lookups and edits over
 * them. Parts sit in insertion-ordered maps keyed by their PartInstance. Every walk down the tree
 * follows location parent ids, so removing an accessory has to walk down to what is anchored on
 * it. storeDisplayedPart links a part to this configuration and keeps one part per parent and
 * target. copy and withShades build copies that share catalog objects but not parts, states or
 * theme progress.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTheme
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.utils.transform.Rotation
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.talrerel.quadenix.core.utils.transform.Translation
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date
import java.util.concurrent.atomic.AtomicLong

/**
 * One furniture as the user set it up: the furniture and its structure, the accessories and shades
 * displayed on it, its themes, its place in the scene ([transformations]) and, for a parametric
 * furniture, the niche it was made for.
 *
 * [id] is the row of the configuration in the local database (-1 while it is not stored), while
 * [instanceId] identifies this configuration in the running app: copies keep it, so an edited copy
 * can replace its original in a [Project].
 *
 * Accessories and shades are kept by their placement ([BasePart.relationship]); a part belongs to
 * the modifiable whose relationship id ([PartInstance.id]) is its location's parent id, -1 being
 * the structure.
 */
class Configuration private constructor(
    id: Long,
    val creationDate: Date,
    private val instanceId: Long,
) : Serializable, Comparable<Configuration> { // Comparable for ConfigurationAdapter's list items.

    /**
     * A configuration not stored yet, created now.
     */
    constructor() : this(-1L, Date())

    /**
     * A configuration read from the local database.
     */
    constructor(id: Long, creationDate: Date) : this(id, creationDate, NEXT_INSTANCE_ID.incrementAndGet())

    /**
     * Row id in the local database, -1 when not stored.
     */
    @get:JvmName("idValue")
    @set:JvmName("idValue")
    var id: Long = id

    /**
     * Null until a loader sets it. While it is missing, furniture(), name() and requireCatalog()
     * throw, and reference, photos, collection and the yes-or-no checks give empty, null or false.
     */
    private var furniture: Furniture? = null
    private var structure: Structure? = null
    private var predefinedProject: PredefinedProject? = null
    private var parametricInformation: ParametricInformation? = null
    /**
     * Built by a fresh call for each configuration, so a new configuration never shares its
     * default transformations with another.
     */
    private var transformations: Transformations = defaultTransformations()

    /**
     * Furniture of the predefined project this configuration comes from, if any.
     */
    var predefinedProjectOrigin: Furniture? = null

    /**
     * Insertion-ordered, so allModifiables, the lookups and the exports list parts in the order
     * they were stored. Putting a key equal to an existing one (same location and compatibility)
     * replaces the value but keeps its position.
     */
    private val accessories: LinkedHashMap<PartInstance, Accessory> = LinkedHashMap()
    private val shades: LinkedHashMap<PartInstance, Shade> = LinkedHashMap()
    /**
     * Keyed by the parent's relationship id (-1 for the structure). Entries appear on the first
     * instanceState call and are removed only when cleanAnchorConfiguration drops that accessory.
     */
    private val instanceStates: HashMap<Long, InstanceState> = HashMap()

    /**
     * Each tracker gets a function that reads a theme's own-price flag, which hasThemeWithPrice
     * uses.
     */
    private val themeInstance: ThemeInstance<Theme> = ThemeInstance { it.useThemePrice() }
    private val assemblyThemeInstance: ThemeInstance<AssemblyTheme> = ThemeInstance { it.useThemePrice() }

    /**
     * The id property is renamed idValue on the JVM, so these explicit methods can take the getId
     * and setId names without a clash of signatures.
     */
    fun getId(): Long = id

    fun setId(id: Long) {
        this.id = id
    }

    fun instanceId(): Long = instanceId

    /**
     * The furniture; callers check [hasFurniture] first when it may be missing.
     */
    fun furniture(): Furniture = furniture ?: throw IllegalStateException("Configuration $instanceId has no furniture")

    /**
     * Accepts null, after which furniture() and name() throw again.
     */
    fun setFurniture(furniture: Furniture?) {
        this.furniture = furniture
    }

    fun hasFurniture(): Boolean = furniture != null

    /**
     * The structure of the furniture; a furniture without 3D structure (a predefined project) has
     * none and this throws.
     */
    fun structure(): Structure = structure ?: throw IllegalStateException("Configuration $instanceId has no structure")

    fun setStructure(structure: Structure?) {
        this.structure = structure
        // The structure finds the containers of its targets through the furniture.
        structure?.linkTo(this)
    }

    fun hasStructure(): Boolean = structure != null

    fun predefinedProject(): PredefinedProject? = predefinedProject

    fun setPredefinedProject(predefinedProject: PredefinedProject?) {
        this.predefinedProject = predefinedProject
    }

    /**
     * True when the furniture's predefined project has been read from its file (the loader
     * detaches those whose file cannot be read).
     */
    fun hasLoadedPredefinedProject(): Boolean = predefinedProject?.loadedProject != null

    /**
     * The niche information; callers check [hasParametricInformation] first.
     */
    fun parametricInformation(): ParametricInformation =
        parametricInformation ?: throw IllegalStateException("Configuration $instanceId has no parametric information")

    fun setParametricInformation(parametricInformation: ParametricInformation?) {
        this.parametricInformation = parametricInformation
    }

    fun hasParametricInformation(): Boolean = parametricInformation != null

    /**
     * True when the furniture is made to measure for a niche: its parametric bounds are set.
     */
    val isParametric: Boolean
        get() = furniture?.parametricConfiguration()?.let { it.widthMax.signum() > 0 || it.optissimeWidthMax.signum() > 0 } == true

    fun transformations(): Transformations = transformations

    fun setTransformations(transformations: Transformations) {
        this.transformations = transformations
    }

    /**
     * Throws like furniture() when no furniture is set.
     */
    fun requireCatalog(): Catalog = furniture().catalog()

    fun name(): String = furniture().name()

    /**
     * Reference shown to the user; empty when the furniture has none.
     */
    fun reference(): String = furniture?.reference() ?: ""

    fun mainPhoto(): String? = furniture?.mainPhoto()

    fun schematicPhoto(): String? = furniture?.schematicPhoto()

    fun collection(): FCollection? = furniture?.collection()

    /**
     * False both without furniture and when the furniture has no collection.
     */
    fun hasCollection(): Boolean = furniture?.hasCollection() == true

    /**
     * A room configuration holds the walls of the scene, not a furniture for sale.
     */
    fun isRoom(): Boolean = furniture?.isRoom == true

    /**
     * The JvmName keeps this property's getter apart from the isRoom() function; without it, both
     * would compile to a JVM method named isRoom.
     */
    @get:JvmName("isRoomProperty")
    val isRoom: Boolean
        get() = isRoom()

    /**
     * True when a furniture can be put in the 3D scene: it needs a structure or a predefined project.
     */
    fun canBeDisplayed(): Boolean = furniture != null && (structure != null || predefinedProject != null)

    /**
     * Rooms and furnitures hidden from the catalog are not products a customer can buy.
     */
    fun isAvailableForSale(): Boolean = furniture != null && !isRoom() && furniture().isDisplayable

    /**
     * True when prices are shown for this configuration: prices are enabled, the catalog of the
     * furniture displays them and the user's price display setting of that catalog (the settings'
     * switch, the configurator's price toggle) shows them. With [forDetails], price details must
     * not be hidden either.
     */
    fun displayPrice(forDetails: Boolean): Boolean {
        // Returns false at the first gate that fails: no furniture, prices turned off app-wide,
        // prices turned off by the furniture, then the user's setting for the furniture's catalog.
        val furniture = furniture ?: return false
        if (!ModelConfiguration.arePricesEnabled || !furniture.displayPrice()) return false
        if (!Model.instance().app.correctedPriceDisplay(furniture.catalog())) return false
        // Only this last gate depends on forDetails: with false, a configuration whose prices show
        // but whose details are hidden still returns true.
        return !forDetails || !ModelConfiguration.arePriceDetailsHidden
    }

    /**
     * The form without an argument asks for details, so it is the stricter of the two.
     */
    fun displayPrice(): Boolean = displayPrice(true)

    /**
     * Builds a new ConfigurationPrices over the current state on every call, so price() reflects
     * parts stored since the last call.
     */
    fun prices(): ConfigurationPrices = ConfigurationPrices(this)

    /**
     * Total price of the furniture with its parts (see [ConfigurationPrices.total]).
     */
    fun price(): BigDecimal = prices().total()

    /**
     * Converts this configuration to its configuration id.
     */
    val convert: ConfigurationConverter
        get() = ConfigurationConverter(this)

    /**
     * Targets of this configuration that the user can set up.
     */
    val targets: ConfigurationTargets
        get() = ConfigurationTargets(this)

    /**
     * Returns the same tracker for the configuration's whole life; callers change it in place.
     */
    fun themeInstance(): ThemeInstance<Theme> = themeInstance

    fun assemblyThemeInstance(): ThemeInstance<AssemblyTheme> = assemblyThemeInstance

    /**
     * Accessories by placement; callers may clear it.
     */
    fun accessories(): MutableMap<PartInstance, Accessory> = accessories

    /**
     * Shades by placement; callers may clear it.
     */
    fun shades(): MutableMap<PartInstance, Shade> = shades

    /**
     * State (opacity, rotation) of the parts placed on the modifiable with the relationship id
     * [parentId], created on first use.
     */
    fun instanceState(parentId: Long): InstanceState = instanceStates.getOrPut(parentId) { InstanceState() }

    /**
     * The structure for -1, or the accessory with that relationship id. Throws instead of giving
     * null when [required] is true.
     */
    fun modifiableForInstanceId(instanceId: Long, required: Boolean): Modifiable? {
        // Only -1 picks the structure. Any other id is searched among the accessory placements, so
        // an unknown id, or -1 without a structure, gives null.
        val modifiable: Modifiable? = if (instanceId == STRUCTURE_ID) structure else accessoryForInstanceId(instanceId)
        if (modifiable == null && required) {
            throw IllegalArgumentException("No modifiable $instanceId in configuration ${this.instanceId}")
        }
        return modifiable
    }

    /**
     * Scans the accessories in insertion order and returns the first whose placement id matches,
     * or null.
     */
    fun accessoryForInstanceId(instanceId: Long): Accessory? =
        accessories.values.firstOrNull { it.relationship().id() == instanceId }

    /**
     * The structure followed by every accessory.
     */
    fun allModifiables(): List<Modifiable> {
        // Sized for every accessory plus the structure; without a structure, the list holds only
        // the accessories.
        val modifiables = ArrayList<Modifiable>(accessories.size + 1)
        structure?.let { modifiables.add(it) }
        modifiables.addAll(accessories.values)
        return modifiables
    }

    /**
     * Accessories placed on the modifiable [parentId] (-1 for those on the furniture itself).
     */
    fun accessoriesOnParent(parentId: Long): List<Accessory> =
        accessories.values.filter { it.relationship().location().parentId == parentId }

    /**
     * Matches the catalog target id (an assembly location id), not the 3D target names; the first
     * match in insertion order wins.
     */
    fun accessoryOnParentAndLocation(parentId: Long, locationId: Long): Accessory? =
        accessories.values.firstOrNull {
            it.relationship().location().parentId == parentId && it.relationship().compatibility().targetId == locationId
        }

    /**
     * Gives the shades whose location's parent id is parentId, in insertion order; -1 gives the
     * shades on the structure.
     */
    fun shadesOnParent(parentId: Long): List<Shade> =
        shades.values.filter { it.relationship().location().parentId == parentId }

    /**
     * Matches the zone id stored as the compatibility target; null when that zone on that parent
     * has no shade.
     */
    fun shadeOnParentAndZone(parentId: Long, zoneId: Long): Shade? =
        shades.values.firstOrNull {
            it.relationship().location().parentId == parentId && it.relationship().compatibility().targetId == zoneId
        }

    /**
     * Rotation of [shade] in degrees: a quarter turn when its whole instance is rotated, plus the
     * shade's own offset.
     */
    fun rotationOffset(shade: Shade): Float {
        // The quarter turn applies to every shade on the same parent, since the state is looked up
        // by parent id.
        val instanceRotation = if (instanceState(shade.relationship().location().parentId).isRotated) 90f else 0f
        // A rotated instance with an offset of 300 gives (90 + 300) % 360 = 30. A negative offset
        // keeps its sign under Kotlin's %, so -30 without rotation stays -30.
        return (instanceRotation + (shade.rotationOffset ?: 0f)) % 360f
    }

    /**
     * Puts [part] on its target. A part already on the same parent and target is replaced; a
     * replaced accessory takes the parts anchored on it along.
     */
    fun storeDisplayedPart(part: BasePart<*>) {
        // Parent and target are read up front. Each branch checks only its own map, so an
        // accessory and a shade with the same target id never displace each other.
        val relationship = part.relationship()
        val parentId = relationship.location().parentId
        val targetId = relationship.compatibility().targetId
        // The part is linked before the type check, so it is linked even in the branch that then
        // throws.
        part.linkTo(this)
        when (part) {
            is Accessory -> {
                // filter copies the matches into a list first, because cleanAnchorConfiguration
                // removes entries from the map being walked. The id check keeps a placement of the
                // same accessory stored again from wiping out its own anchored parts.
                accessories.values
                    .filter {
                        it.relationship().id() != relationship.id() &&
                            it.relationship().location().parentId == parentId &&
                            it.relationship().compatibility().targetId == targetId
                    }
                    .forEach { cleanAnchorConfiguration(it) }
                // Since keys compare by location and compatibility only, an entry left at the same
                // place is overwritten here instead of being duplicated.
                accessories[relationship] = part
            }
            is Shade -> {
                // Shades anchor nothing, so a displaced shade is simply removed through the map's
                // values view, with nothing to clean below it.
                shades.values.removeAll {
                    it.relationship().id() != relationship.id() &&
                        it.relationship().location().parentId == parentId &&
                        it.relationship().compatibility().targetId == targetId
                }
                shades[relationship] = part
            }
            else -> throw IllegalArgumentException("Unsupported part type ${part.partType()}")
        }
    }

    /**
     * Removes [accessory] with every accessory and shade anchored on it, recursively.
     */
    fun cleanAnchorConfiguration(accessory: Accessory) {
        // The anchor id is read first: the states and the children are found by this relationship
        // id, while the map itself is keyed by the whole placement.
        val anchorId = accessory.relationship().id()
        accessories.remove(accessory.relationship())
        // Drops the opacity and rotation of the shades that sat on this accessory, since nothing
        // is left on it.
        instanceStates.remove(anchorId)
        shades.values.removeAll { it.relationship().location().parentId == anchorId }
        // Runs after the parent has left the map, and each child recurses into its own children,
        // so removing A in the chain A → B → C also removes B and then C.
        accessories.values.filter { it.relationship().location().parentId == anchorId }
            .forEach { cleanAnchorConfiguration(it) }
    }

    /**
     * A copy with the same ids (so it can replace this configuration) and copies of its parts, so
     * changing one does not change the other.
     */
    fun copy(): Configuration {
        // Uses the private constructor so the copy keeps instanceId; the instance counter does not
        // move.
        val copy = Configuration(id, creationDate, instanceId)
        copyInto(copy)
        return copy
    }

    /**
     * A copy showing [shades] on top of the parts of this configuration.
     */
    fun withShades(shades: List<Shade>): Configuration {
        // Works on a copy, so this configuration keeps its own shades. Each given shade is copied
        // too, and one placed on a parent and zone that already hold a shade replaces that shade
        // in the copy only.
        val copy = copy()
        shades.forEach { copy.storeDisplayedPart(it.copy()) }
        return copy
    }

    private fun copyInto(copy: Configuration) {
        // Catalog objects and transformations are shared by reference; only parts, instance states
        // and theme progress are duplicated below.
        copy.furniture = furniture
        copy.structure = structure
        copy.predefinedProject = predefinedProject
        copy.predefinedProjectOrigin = predefinedProjectOrigin
        copy.parametricInformation = parametricInformation
        copy.transformations = transformations
        // Parts are copied before being stored, since storing attaches them to the copy.
        accessories.values.forEach {
            val accessory = it.copy()
            accessory.linkTo(copy)
            copy.accessories[accessory.relationship()] = accessory
        }
        shades.values.forEach {
            val shade = it.copy()
            shade.linkTo(copy)
            copy.shades[shade.relationship()] = shade
        }
        // Each state is copied, so changing opacity or rotation on the copy leaves the original as
        // it is.
        instanceStates.forEach { (parentId, state) -> copy.instanceStates[parentId] = state.copy() }
        // Theme progress, including a load still in progress, carries over, so endLoadingFor on
        // the copy can finish what this configuration started.
        themeInstance.copyInto(copy.themeInstance)
        assemblyThemeInstance.copyInto(copy.assemblyThemeInstance)
    }

    override fun toString(): String =
        "Configuration(id=$id, instanceId=$instanceId, furniture=${furniture?.id()}, " +
            "accessories=${accessories.size}, shades=${shades.size})"

    /**
     * Opacity and rotation of the shades placed on one modifiable.
     */
    class InstanceState : Serializable {
        private var opaque: Boolean = false

        /**
         * True when the shades of this instance are doubled with an opaque layer.
         */
        val isOpaque: Boolean
            get() = opaque

        /**
         * True when the whole instance is turned a quarter.
         */
        @set:JvmName("rotatedValue")
        var isRotated: Boolean = false

        fun setOpaque(opaque: Boolean) {
            this.opaque = opaque
        }

        /**
         * The property setter is renamed rotatedValue on the JVM so that this method can keep the
         * name setRotated.
         */
        fun setRotated(rotated: Boolean) {
            isRotated = rotated
        }

        fun copy(): InstanceState = InstanceState().also {
            it.opaque = opaque
            it.isRotated = isRotated
        }

        override fun equals(other: Any?): Boolean =
            other is InstanceState && other.opaque == opaque && other.isRotated == isRotated

        /**
         * Encodes the two flags as 0 to 3, one value for each combination, in line with equals:
         * opaque and not rotated gives 2.
         */
        override fun hashCode(): Int = (if (opaque) 2 else 0) + (if (isRotated) 1 else 0)
    }

    /**
     * The theme (of shades or of accessories) of a configuration and how far it is applied.
     *
     * A theme is applied when loaded ([loadAtInitialization] for a stored configuration, [loadFrom]
     * when the user picks it, then [endLoadingFor] once its parts are shown). Choosing a part by
     * hand afterwards that departs from it ([applyPart]) customises the configuration: [theme] then gives null, while
     * [lastLoadedTheme] still tells which theme it started from.
     *
     * @param usesOwnPrice tells whether a theme is sold at its own price rather than at the price
     * of its parts.
     */
    class ThemeInstance<T : BaseTheme>(private val usesOwnPrice: (T) -> Boolean) : Serializable {
        /**
         * theme is what applies now, lastLoaded the last theme picked, lastFullyLoaded the last
         * one whose loading ended, and loading the one still being shown (null when none).
         */
        private var theme: T? = null
        private var lastLoaded: T? = null
        private var lastFullyLoaded: T? = null
        private var loading: T? = null
        /**
         * A set of (modifiable type, placement) pairs, so clearing the same target twice keeps one
         * entry. It is emptied whenever a theme is loaded.
         */
        private val clearedTargets: MutableSet<Pair<Modifiable.ModifiableType, PartInstance>> = LinkedHashSet()

        /**
         * The theme applied to every target, or null when there is none or the user customised it.
         */
        fun theme(): T? = theme

        fun lastLoadedTheme(): T? = lastLoaded

        /**
         * The last theme whose parts were all shown, null when none has finished loading.
         */
        fun lastFullyLoadedTheme(): T? = lastFullyLoaded

        /**
         * Applies [theme] at once, as for a configuration read from storage.
         */
        fun loadAtInitialization(theme: T) {
            // Sets all three markers at once, since a stored theme needs no loading step; any load
            // in progress is dropped.
            this.theme = theme
            lastLoaded = theme
            lastFullyLoaded = theme
            loading = null
            clearedTargets.clear()
        }

        /**
         * Starts applying [theme]; it becomes fully loaded with [endLoadingFor].
         */
        fun loadFrom(theme: T) {
            // lastFullyLoaded stays on the previous theme until endLoadingFor confirms this one.
            this.theme = theme
            lastLoaded = theme
            loading = theme
            clearedTargets.clear()
        }

        fun endLoadingFor(theme: T) {
            // Ignores a late end for a theme that is no longer loading: after loadFrom(A),
            // loadFrom(B) and endLoadingFor(A), nothing changes and B stays pending.
            if (loading == theme) {
                loading = null
                lastFullyLoaded = theme
            }
        }

        /**
         * Records that [part] was chosen by hand. A part the applied theme itself sets on that
         * target (one of its links) keeps the theme. Returns true when this broke an applied theme,
         * in which case the targets of the theme should be cleared with [clearTarget].
         */
        fun applyPart(part: BasePart<*>): Boolean {
            val targetId = part.relationship().compatibility().targetId
            // A part keeps the theme only if one link has both the same target id and the same
            // reference; a part on a themed target with another reference breaks it. Without a
            // theme the expression yields null, which is not true, so the code goes on.
            if (theme?.links()?.any { it.targetId == targetId && it.itemReference() == part.reference() } == true) return false
            // When no theme was applied this returns false, so a second part picked by hand after
            // a break reports nothing to clear. lastLoaded is left as it was.
            val hadTheme = theme != null
            theme = null
            loading = null
            return hadTheme
        }

        /**
         * Marks [instance] as no longer following the theme.
         */
        fun clearTarget(type: Modifiable.ModifiableType, instance: PartInstance) {
            // Adding a pair already present changes nothing.
            clearedTargets.add(type to instance)
        }

        /**
         * True when the applied theme is sold at its own price.
         */
        fun hasThemeWithPrice(): Boolean = theme?.let(usesOwnPrice) == true

        /**
         * The target set is refilled rather than shared, so later clears on the original and on
         * the copy stay apart.
         */
        internal fun copyInto(copy: ThemeInstance<T>) {
            copy.theme = theme
            copy.lastLoaded = lastLoaded
            copy.lastFullyLoaded = lastFullyLoaded
            copy.loading = loading
            copy.clearedTargets.clear()
            copy.clearedTargets.addAll(clearedTargets)
        }
    }

    /**
     * STRUCTURE_ID (-1) is both the parent id of the parts on the structure and the id that
     * modifiableForInstanceId maps to the structure.
     */
    companion object {
        /**
         * Parent id of the parts placed on the furniture's structure.
         */
        const val STRUCTURE_ID = -1L

        /**
         * The first instance id handed out is 1. AtomicLong keeps ids distinct when configurations
         * are built on several threads.
         */
        private val NEXT_INSTANCE_ID = AtomicLong(0L)

        private fun defaultTransformations(): Transformations =
            Transformations(Translation(), Rotation())
    }

    // Added for the chooser's preloader (ChooserPreloaderImpl): the accessories a config point
    // stands on.
    /** Accessories placed on [parentId] at one of [targets] (matched by compatibility target). */
    fun accessoriesOnLocation(
        parentId: Long,
        targets: List<com.talrerel.quadenix.core.model.interfaces.parts.PartInstance.PartTarget>
    ): List<Accessory> {
        // Compares catalog names without suffixes, so an accessory on "door_" with suffix "3"
        // matches a wanted "door_" with suffix "2". Null targets never match.
        val wanted = targets.map { it.targetForCompatibility() }.toSet()
        return accessoriesOnParent(parentId).filter { accessory ->
            accessory.relationship().location().targets.any { it != null && it.targetForCompatibility() in wanted }
        }
    }

    // For ConfigurationAdapter (its list items order their configurations).
    /** Configurations order by creation, the oldest first; copies of one configuration rank equal. */
    override fun compareTo(other: Configuration): Int {
        // Two configurations made in the same millisecond fall back to instanceId, which rises in
        // construction order for those built through the public constructors.
        val byDate = creationDate.compareTo(other.creationDate)
        return if (byDate != 0) byDate else instanceId.compareTo(other.instanceId)
    }
}
