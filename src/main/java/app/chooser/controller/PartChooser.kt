package app.chooser.controller

import app.configurator.presenter.ConfigOpenRequest
import app.text.util.CommonUtils.combineHash
import app.text.util.CommonUtils.compareNullable
import app.text.util.CommonUtils.compareStrings
import app.text.util.CommonUtils.equalsNullable
import app.ui.selection.PoiClickHandler.AddMode
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.io.Serializable
import java.math.BigDecimal

/**
 * Part chooser view and the structures it works with
 */
interface PartChooser {
    open fun observeTarget(selection: ChooserSelection): Maybe<ChooserConfiguration>
    open fun observeConfigurations(selection: ChooserSelection): Maybe<ChooserConfiguration>
    open fun observeChooser(selection: ChooserSelection): Maybe<ChooserConfiguration>
    open fun loadSearchResult(configuration: ChooserConfiguration): Single<ChooserResult>
    open fun loadSearch(configuration: ChooserConfiguration): Single<ChooserResult>
    open fun getConfigurableTargets(selection: ConfigOpenRequest): Single<MutableList<ConfigurableTarget<*>>>
    open fun searchByPrice(
        configuration: ChooserConfiguration, price: BigDecimal, isMinPrice: Boolean
    ): Single<ChooserResult>

    open fun getThemeId(selection: ChooserConfiguration): Single<Long>
    open fun loadThemeId(selection: ChooserConfiguration): Single<Long>
    open fun selectItem(item: PartChooserItem)
    open fun removeItem(item: PartChooserItem)
    open fun setGroupSelected(item: ChooserGroup, selected: Boolean, colors: Boolean?)
    open fun setItemSelected(item: PartChooserItem, parent: ChooserConfiguration, selected: Boolean?)
    open fun applyGroup(group: ChooserGroup)

    open fun buildItems(
        configuration: ChooserConfiguration, groups: List<ChooserGroup>
    ): List<PartChooserItem>

    open fun buildAllItems(
        configuration: ChooserConfiguration, groups: List<ChooserGroup>
    ): List<PartChooserItem>

    open fun buildCategories(
        configuration: List<PartChooserItem>?, parent: ChooserGroup
    ): List<ChooserCategory>

    open fun flattenItems(groups: List<ChooserGroup>): List<PartChooserItem>

    // The call forms of the choosers' controllers (app/cart/controller/ChooserController.kt), on
    // the loads above: accessories come from the assembly's locations ([observeChooser]), shades
    // from the dressing's zones ([observeTarget]), themes from the configurations
    // ([observeConfigurations]).

    /** The group of what an accessories chooser was opened on. */
    fun accessoryGroup(selection: ChooserSelection): Maybe<ChooserGroup> =
        observeChooser(selection).map { groupOf(it) }

    /** The group of what a shades chooser was opened on. */
    fun shadeGroup(selection: ChooserSelection): Maybe<ChooserGroup> =
        observeTarget(selection).map { groupOf(it) }

    /** The group of what a themes chooser was opened on. */
    fun themeGroup(selection: ChooserSelection): Maybe<ChooserGroup> =
        observeConfigurations(selection).map { groupOf(it) }

    /** The accessories the group's entries can take. */
    fun loadAccessories(group: ChooserGroup): Single<ChooserResult> = loadSearchResult(group.configuration)

    /**
     * The shades the group's zone can take (its own entry; every entry when it has none). The
     * surface to fill and the base parts take no part in the search here: they only weigh on the
     * prices shown.
     */
    fun loadShades(group: ChooserGroup, surfaceToFill: BigDecimal?, includeBaseParts: Boolean): Single<ChooserResult> =
        loadSearchResult(zoneConfiguration(group))

    /** The group's configuration narrowed to its own entry, when it has one. */
    fun zoneConfiguration(group: ChooserGroup): ChooserConfiguration = group.entry?.let {
        ChooserConfiguration(group.configuration.type, mutableListOf(it), group.configuration.subtitle, group.configuration.selection)
    } ?: group.configuration

    /** The themes the configurations can take. */
    fun loadThemes(group: ChooserGroup): Single<ChooserResult> = loadSearch(group.configuration)

    /** How many shades the group's search finds. */
    fun countShades(group: ChooserGroup): Single<Long> =
        loadSearchResult(zoneConfiguration(group)).map { result -> result.groups.sumOf { it.allItems.size }.toLong() }

    /** How many themes the search finds. */
    fun countThemes(group: ChooserGroup): Single<Long> =
        loadSearch(group.configuration).map { result -> result.groups.sumOf { it.allItems.size }.toLong() }

    /** The accessories the group's entries hold now. */
    fun selectedAccessories(group: ChooserGroup, categories: List<ChooserGroup>): List<PartChooserItem> =
        buildAllItems(group.configuration, categories)

    /** The shades the group's entries hold now. */
    fun selectedShades(group: ChooserGroup, categories: List<ChooserGroup>): List<PartChooserItem> =
        buildItems(group.configuration, listOf(group))

    /** The theme the configurations hold now, among the chooser's groups. */
    fun selectedThemes(categories: List<ChooserGroup>): List<PartChooserItem> =
        flattenItems(categories.distinct())

    /** Applies [item] to the group's configurations (to all of them with [applyToAll]). */
    fun select(item: PartChooserItem, group: ChooserGroup, applyToAll: Boolean?) =
        setItemSelected(item, group.configuration, applyToAll)

    /** Takes [item] out of its configuration. */
    fun deselect(item: PartChooserItem) = removeItem(item)

    /** A configuration as one group: its entries under a default root category. */
    fun groupOf(configuration: ChooserConfiguration): ChooserGroup =
        ChooserGroup(configuration, configuration.items.firstOrNull(), ChooserCategory())

    /**
     * Group of a chooser configuration: the leaf categories of its root category,
     * flattened and sorted, together with all their items
     */
    class ChooserGroup(
        val configuration: ChooserConfiguration,
        /** Entry this group belongs to, if any */
        val entry: ChooserEntry?,
        /** Root category whose leaf categories make up this group */
        val rootCategory: ChooserCategory
    ) : Comparable<ChooserGroup>, Serializable {
        // Never assigned here; the loop variable of the same name in the init block shadows it.
        private var category: ChooserCategory? = null
        val allItems = mutableSetOf<PartChooserItem>()
        val sections: MutableList<ChooserCategory> = mutableListOf()
        val categories: MutableList<ChooserCategory>
        var sectionHeader: PartChooserItem? = null
            private set

        /** Category the group opens on; set by the chooser when the version enables default shade categories. */
        var defaultCategory: ChooserCategory? = null

        init {
            // Collecting also binds every category of the tree to this group, so this must run
            // before the categories are used.
            categories = collectCategories(rootCategory).toMutableList()
            // Sorted by type, then by key or shade category, so sections follow that order.
            categories.sort()

            // A shared section header is only made when there is more than one entry; for
            // accessories only when accessory sections are enabled.
            if (this.configuration.items.size > 1 && entry != null
                && (this.configuration.type != ChooserTab.ACCESSORIES || ModelConfiguration.areAccessorySectionsEnabled)
            ) {
                this.sectionHeader = PartChooserItem(entry.itemId, entry.name.orEmpty())
            }
            var index = 0
            for (category in categories) {
                // in shades mode create a section header for each category
                if (ModelConfiguration.isShadeSpringboardEnabled && this.configuration.type == ChooserTab.SHADES) {
                    // Categories equal by type, key and shade category get a header only once; a
                    // later equal category keeps no header of its own and its items keep theirs.
                    if (!sections.contains(category)) {
                        sections.add(category)
                        val shadeCategory = category.shadeCategory
                        // A category without a shade category gets a null header, so its items
                        // show no section header.
                        val header: PartChooserItem? = if (shadeCategory != null) {
                            PartChooserItem(index, shadeCategory.name())
                        } else {
                            null
                        }
                        category.header = header
                        for (item in category.items) {
                            item.setSectionHeader(header)
                        }
                    }
                } else {
                    for (item in category.items) {
                        item.setSectionHeader(this.sectionHeader)
                    }
                }
                // Items are kept in a set, so an item found in several categories is counted once.
                allItems.addAll(category.items)
                index++
            }
        }

        /** Binds the category tree to this group and returns its leaf categories */
        fun collectCategories(parent: ChooserCategory): Set<ChooserCategory> {
            // Every visited node, not only the leaves, is bound to this group.
            parent.group = this
            val result: MutableSet<ChooserCategory> = mutableSetOf()
            if (parent.hasSubCategories()) {
                for (subCategory in parent.subCategories) {
                    // Leaves are gathered depth first; equal leaves in different branches collapse
                    // into one.
                    result.addAll(collectCategories(subCategory))
                }
            } else {
                result.add(parent)
            }
            return result
        }

        // Ordered by entry, then section header, then root category, matching equals and hashCode.
        override fun compareTo(other: ChooserGroup): Int {
            var order = compareNullable(entry, other.entry)
            if (order == 0) {
                order = compareNullable(sectionHeader, other.sectionHeader)
            }
            if (order == 0) {
                order = compareNullable(rootCategory, other.rootCategory)
            }
            return order
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) {
                return true
            }
            if (o !is ChooserGroup) {
                return false
            }
            if (!equalsNullable(entry, o.entry)) {
                return false
            }
            if (!equalsNullable(sectionHeader, o.sectionHeader)) {
                return false
            }
            if (!equalsNullable(rootCategory, o.rootCategory)) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = combineHash(hash, entry)
            hash = combineHash(hash, sectionHeader)
            hash = combineHash(hash, rootCategory)
            return hash
        }

        override fun toString(): String {
            return rootCategory.label
        }
    }

    /**
     * Category of the part chooser, holding either sub-categories or items
     */
    class ChooserCategory(
        val type: CategoryType, val categoryId: Long, val isExpanded: Boolean,
        val key: String, val label: String,
        photo: Photo?
    ) : Serializable,
        Comparable<ChooserCategory> {
        var header: PartChooserItem? = null

        var group: ChooserGroup? = null
        var currentId: Long = 0
        var subCategories: MutableList<ChooserCategory> = mutableListOf()
        var items: MutableList<PartChooserItem> = mutableListOf()
        var photoUrl: String? = null
        var shadeCategory: ShadeCategory? = null

        /**
         * Empty DEFAULT category with id -1.
         */
        constructor() : this(CategoryType.DEFAULT, -1, true, "", "", null)

        init {
            // The photo is turned into a local path or URL once, when the category is built.
            this.photoUrl = photo?.asDocument()?.let { Model.files().filePathOrUrl(it) }
            // The current id starts as the category id but can be replaced by copyFrom.
            this.currentId = categoryId
        }

        /**
         * Matches on the current id, not on the original category id; the first match in
         * depth-first order wins.
         */
        fun findById(categoryId: Long): ChooserCategory? {
            if (currentId == categoryId) {
                return this
            }
            for (category in subCategories) {
                val found = category.findById(categoryId)
                if (found != null) {
                    return found
                }
            }
            return null
        }

        override fun compareTo(other: ChooserCategory): Int {
            // Categories of different types order by enum position, DEFAULT before SHADE.
            var order = compareNullable(type.ordinal, other.type.ordinal)
            if (order == 0) {
                order = when (type) {
                    CategoryType.DEFAULT -> compareStrings(key, other.key)
                    // Any type added to the enum without a branch here makes comparing throw.
                    CategoryType.SHADE -> compareNullable(shadeCategory, other.shadeCategory)
                    else -> throw IllegalArgumentException("Unsupported category type : $type")
                }
            }
            return order
        }

        fun hasSubCategories(): Boolean {
            return subCategories.isNotEmpty()
        }

        fun addSubCategory(subCategory: ChooserCategory) {
            if (items.isNotEmpty()) {
                // Mixing items and sub-categories is only logged; the sub-category is still added.
                System.err.println("Cannot add sub-category to part chooser category : this category already contains child items")
            }
            subCategories.add(subCategory)
        }

        fun addItem(item: PartChooserItem) {
            if (subCategories.isNotEmpty()) {
                // Only logged; the item is still added.
                System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
            }
            items.add(item)
        }

        fun copyFrom(another: ChooserCategory) {
            // The lists are shared with the other category, not copied, so changes to one show in
            // both.
            subCategories = another.subCategories
            items = another.items
            currentId = another.currentId
        }

        override fun equals(o: Any?): Boolean {
            // The id and label take no part in equality, so categories with equal type, key and
            // shade category are equal.
            if (o == null || javaClass != o.javaClass) {
                return false
            }
            val another = o as ChooserCategory
            if (!equalsNullable(type, another.type)) {
                return false
            }
            if (!equalsNullable(key, another.key)) {
                return false
            }
            if (!equalsNullable(shadeCategory, another.shadeCategory)) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = combineHash(hash, type)
            hash = combineHash(hash, key)
            hash = combineHash(hash, shadeCategory)
            return hash
        }

        override fun toString(): String {
            return label
        }

        /**
         * Type of a chooser category
         */
        enum class CategoryType {
            /** Regular category  */
            DEFAULT,

            /** Shade category  */
            SHADE
        }

        // For ChooserControllerImpl.onSectionItemClicked.
        /** The group (section) this category belongs to, once bound; its index among the chooser's groups is the section id. */
        val parent: ChooserGroup?
            get() = group
    }

    /**
     * Entry of a chooser configuration, holding [PartInstance] instances
     */
    class ChooserEntry : Comparable<ChooserEntry>, Serializable {
        val itemId: Long
        val instances: MutableList<PartInstance?>
        val name: String?
        val guidance: String?
        val visible: Boolean
        val enabled: Boolean
        val isLocked: Boolean

        constructor(
            itemId: Long, instance: MutableList<PartInstance?>, name: String?,
            guidance: String?, visible: Boolean, enabled: Boolean, locked: Boolean
        ) {
            this.itemId = itemId
            this.instances = instance
            this.name = name
            this.guidance = guidance
            this.visible = visible
            this.enabled = enabled
            this.isLocked = locked
        }

        // Public for PartInstanceEmitter.kt.
        constructor(
            itemId: Long, configuration: Configuration?,
            selection: ChooserSelection, instance: PartInstance, target: BaseTarget,
            visible: Boolean, enabled: Boolean, locked: Boolean
        ) : this(
            itemId, mutableListOf<PartInstance?>(instance),
            target.name(configuration, selection.accessory),
            target.guidance(configuration, selection.accessory),
            visible, enabled, locked
        )

        override fun compareTo(other: ChooserEntry): Int {
            // Entries order by item id first, then by name, guidance and visibility.
            var order = this.itemId.compareTo(other.itemId)
            if (order == 0) {
                order = zzds.M(name, other.name)
            }
            if (order == 0) {
                order = zzds.M(guidance, other.guidance)
            }
            if (order == 0) {
                order = zzds.M(visible, other.visible)
            }
            return order
        }

        override fun equals(o: Any?): Boolean {
            if (o == null) {
                return false
            }
            if (o !is ChooserEntry) {
                return false
            }
            if (this.itemId != o.itemId) {
                return false
            }
            // Two entries are equal only when both the item id and the instance list match; name
            // and flags are ignored, unlike in compareTo.
            if (this.instances != o.instances) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = combineHash(hash, this.itemId)
            hash = combineHash(hash, this.instances)
            return hash
        }
    }

    /**
     * Type of search object
     */
    enum class ChooserTab {
        ACCESSORIES, SHADES, THEMES
    }

    /**
     * Result after loading chooser or performing search
     */
    class ChooserResult(val groups: MutableList<ChooserGroup>, val searchItems: MutableList<SearchItem>) : Serializable {
        /** Ids of the searched shade categories, or -1 when there are none  */
        var sectionIds: List<Long> = emptyList()
    }

    /**
     * Describes what the part chooser was opened for
     */
    class ChooserSelection : Serializable {
        /**
         * Id of the configuration the chooser was opened for
         */
        val configurationId: Long

        /**
         * Kind of element the chooser was opened for
         */
        val targetType: TargetKind

        /**
         * Mode the chooser was opened in
         */
        val mode: AddMode

        /**
         * Element the chooser was opened for, an [Accessory] when [targetType] is [TargetKind.ACCESSORY]
         */
        var selectedItem: Modifiable? = null
        /**
         * Both ends of the range default to zero.
         */
        var rangeStart: Long = 0
        var rangeEnd: Long = 0

        /**
         * Ids take part in equality and hashing, so adding to them after use as a map key changes
         * the hash.
         */
        val ids: MutableList<Long> = mutableListOf()

        /**
         * Part targets the chooser was opened for
         */
        val partTargets = mutableListOf<PartInstance.PartTarget>()

        constructor(configurationId: Long, targetMode: AddMode, targetType: TargetKind) {
            this.configurationId = configurationId
            this.mode = targetMode
            this.targetType = targetType
        }

        val accessory: Accessory?
            /**
             * @return the selected accessory if the chooser was opened for an accessory, else null
             */
            get() = if (targetType == TargetKind.ACCESSORY) selectedItem as Accessory? else null

        val targetCompatibilities: List<String>
            /**
             * @return all compatibilities for contained part targets
             */
            get() = partTargets.map { obj: PartInstance.PartTarget -> obj.targetForCompatibility() }

        /**
         * Targets the opening point narrows the chooser to (its compatibilities); null, so every
         * target is kept, when the chooser was not opened from a point's targets.
         */
        val targetFilteredLocations: List<String>?
            get() = targetCompatibilities.takeIf { it.isNotEmpty() }

        enum class TargetKind {
            ACCESSORY,

            CONFIGURATION,

            STRUCTURE
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) {
                return true
            }
            // Only an instance of exactly the same class can be equal; the mode takes no part in
            // equality.
            if (o == null || this::class != o::class) {
                return false
            }
            val that = o as ChooserSelection
            if (!equalsNullable(this.configurationId, that.configurationId)) {
                return false
            }
            if (!equalsNullable(this.ids, that.ids)) {
                return false
            }
            if (!equalsNullable(this.targetType, that.targetType)) {
                return false
            }
            if (!equalsNullable(this.selectedItem, that.selectedItem)) {
                return false
            }
            if (!equalsNullable(this.rangeStart, that.rangeStart)) {
                return false
            }
            if (!equalsNullable(this.rangeEnd, that.rangeEnd)) {
                return false
            }
            if (!equalsNullable(this.partTargets, that.partTargets)) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = combineHash(hash, this.configurationId)
            hash = combineHash(hash, this.ids)
            hash = combineHash(hash, this.targetType)
            hash = combineHash(hash, this.selectedItem)
            hash = combineHash(hash, this.rangeStart)
            hash = combineHash(hash, this.rangeEnd)
            hash = combineHash(hash, this.partTargets)
            return hash
        }
    }

    /**
     * Initial params that describes chooser startup state
     */
    class ChooserParams(val selection: ChooserSelection, val chooserMode: ChooserMode) : Serializable {
        /**
         * What the chooser shows
         */
        enum class ChooserMode {
            ACCESSORIES,

            ACCESSORY_SHADES,

            STRUCTURE_SHADES,

            THEMES,

            BOTH
        }
    }

    /**
     * Configuration of a chooser: its tab type, entries, title and subtitle
     */
    class ChooserConfiguration(
        val type: ChooserTab,
        val items: MutableList<ChooserEntry>,
        val subtitle: String?,
        val selection: ChooserSelection
    ) : Serializable {
        /**
         * Name of the first entry, or a default title depending on the type
         */
        val title: String

        init {
            // Only the first entry is used for the title; a blank name counts as missing.
            val title = items.firstOrNull()?.name
            if (title == null || title.isBlank()) {
                when (type) {
                    // The when covers every tab, so the title is always assigned.
                    ChooserTab.ACCESSORIES -> this.title = Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
                    ChooserTab.SHADES, ChooserTab.THEMES -> this.title = Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
                }
            } else {
                this.title = title
            }
        }

        companion object
    }
}
