/*
 * Wraps one shade or accessory of a Configuration as a recap row that can stand for several
 * identical parts. Construction reads opacity and rotation offset for shades and records a label
 * for the accessory and target the part hangs on. A builder is expected to test rows with
 * canBeMergedWith and fold duplicates in with addCount, which raises the quantity and collects
 * each merged part's label in the shared parents set. The text methods (description, quantity,
 * reference, price, unitDetails) render that state per Usage: CART and RECAP as short or
 * model-formatted text, MAIL and HTML through HtmlFormatter with a line break and italic
 * indentation. leftDistance is computed lazily for accessories by walking left neighbours with
 * findLeftAccessoryOf.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import app.text.util.HtmlFormatter
import app.text.util.TextSimilarity
import com.google.common.base.Joiner
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory
import com.talrerel.quadenix.core.model.utils.parts.FloorLayout
import com.talrerel.quadenix.core.model.utils.parts.PartsText

/**
 * Part of this configuration, potentially aggregated with [.quantity].
 */
class ConfigurationViewPart internal constructor(
    usage: TopBannerMode,
    // In the case of shades, you can cast it to Shade so that you can fetch the surfaceToFill as well.
    val part: BasePart<*>,
    configuration: Configuration,
) : ConfigurationViewItem(
    if (part.partType() == ModelType.shade) ConfigurationViewType.SHADE else ConfigurationViewType.ACCESSORY,
    usage,
    configuration,
) {
    /**
     * True for an opaque shade.
     */
    val isDoubled: Boolean

    /**
     * The rotation offset to apply on this shade.
     */
    val rotatedBy: Float

    /**
     * The parents targets list for this part.
     */
    private val parents: HashSet<String> = HashSet()

    /**
     * How many occurrences of this part in the configuration.
     */
    private var quantity: Int = 1

    /**
     * How many accessories are on the left of this part.
     */
    val leftDistance: Int by lazy { getLeftDistanceInternal() }

    /**
     * Set to true to display the categories of the part with its name.
     */
    private var partNamesWithCategories: Boolean = false

    /**
     * When the floor layout generation is used, just display one occurrence of the part.
     */
    private val usesFloorLayoutGeneration: Boolean =
        FloorLayout.usesFloorLayoutGeneration(configuration)

    /**
     * Runs after the property initializers above, so parents already exists when addParent is
     * called. The part's location parentId is the instance the part sits on: a shade reads its
     * opacity from that instance's state and its rotation from the configuration, and any other
     * part gets false and 0.
     */
    init {
        val instanceId = part.relationship().location().parentId
        if (part.partType() == ModelType.shade) {
            isDoubled = configuration.instanceState(instanceId).isOpaque
            rotatedBy = configuration.rotationOffset((part as Shade))
        } else {
            isDoubled = false
            rotatedBy = 0f
        }
        // Registers this part's own label, so an unmerged row still lists where it sits.
        addParent(this)
    }

    /**
     * Add parent of a part in the parents target.
     */
    private fun addParent(part: ConfigurationViewPart) {
        // Builds a label such as "Shelf (Back)" from the parent accessory name and the target
        // name, or just one of them when the other is blank or missing.
        val stringBuilder = StringBuilder(20)
        val parentAccessory = part.parentAccessory()
        if (parentAccessory != null) {
            val accessoryName = parentAccessory.name()
            if (accessoryName != null && accessoryName.isNotBlank()) {
                stringBuilder.append(accessoryName)
            }
        }
        val parentTarget = part.part.parentTarget<BaseTarget>()
        if (parentTarget != null) {
            // The accessory owning the part's parent instance is passed in so the target can name
            // itself in the context of that accessory.
            val parentAccessor = part.configuration.accessoryForInstanceId(part.part.relationship().location().parentId)
            val targetName = parentTarget.name(part.configuration, parentAccessor)
            if (targetName.isNotEmpty()) {
                // Parentheses are only added when an accessory name was written first, so a target
                // alone appears bare, e.g. "Back".
                val hasAccessory = stringBuilder.isNotEmpty()
                if (hasAccessory) {
                    stringBuilder.append(" (")
                }
                stringBuilder.append(targetName)
                if (hasAccessory) {
                    stringBuilder.append(')')
                }
            }
        }
        // An empty label is dropped. Because parents is a HashSet, merging two parts with the same
        // label adds nothing, so quantity can exceed the number of labels.
        if (stringBuilder.isNotEmpty()) {
            parents.add(stringBuilder.toString())
        }
    }

    /**
     * Quantity to display: only one occurrence when the floor layout generation is used,
     * [.quantity] otherwise.
     */
    private fun displayedQuantity(): Int =
        if (usesFloorLayoutGeneration) 1 else quantity

    /**
     * Number of accessories on the left of this one. When this accessory does not hang on the left
     * side of the first accessory of the furniture, its distance to that accessory is added to the
     * left chain of that accessory.
     */
    private fun getLeftDistanceInternal(): Int {
        // Shades have no left chain. Since leftDistance is lazy, the IllegalStateException is
        // thrown on first access, not at construction.
        check(type == ConfigurationViewType.ACCESSORY) { "Should not call this for $type" }
        // -1 is the parent ID of the accessories linked to the furniture
        var rootAccessory: Accessory? = configuration.accessoriesOnParent(-1L).firstOrNull() ?: return 0
        var current: Accessory? = part as Accessory
        var steps = 0
        var isLeft = true
        // Climbs from the part towards the root accessory, counting steps. When the child directly
        // under the root is reached, the side is read from its parent location internal ID. If the
        // chain leaves the accessories before reaching the root, isLeft stays true.
        if (current != rootAccessory) {
            while (current != null) {
                val parent = current.parentModifiable() as? Accessory
                steps++
                if (parent == rootAccessory) {
                    val parentLocation = current.parentLocation()
                    if (parentLocation != null) {
                        isLeft = parentLocation.internalId().contains("left")
                    }
                    current = null
                } else {
                    current = parent
                }
            }
        }
        // On the left side, or when the part is the root itself, counting starts at the part with
        // distance 0. On the right side it starts at the root, already offset by the steps
        // climbed.
        if (isLeft) {
            rootAccessory = part as Accessory
        }
        var distance = if (isLeft) 0 else steps
        // Each accessory found to the left adds 1. Example: a part two steps under the root on a
        // right location, with one accessory left of the root, gives 2 + 1 = 3.
        while (rootAccessory != null) {
            rootAccessory = findLeftAccessoryOf(configuration, rootAccessory)
            if (rootAccessory != null) {
                distance++
            }
        }
        return distance
    }

    /**
     * Increment [.quantity].
     */
    fun addCount(child: ConfigurationViewPart) {
        // Called for a child that passed canBeMergedWith; the child itself is not kept, only its
        // count and its parent label.
        quantity++
        addParent(child)
    }

    /**
     * Return true if `another` has the same type, same [BasePart.id], same [BasePart.reference],
     * same [BasePart.price], same opacity and same rotation. Accessories of a modular furniture
     * are not merged when one of them is modular.
     *
     * For shades, the surface to fill must be the same too.
     */
    fun canBeMergedWith(another: ConfigurationViewPart): Boolean {
        // Checks run from cheapest to most specific, and any mismatch rejects the merge. Two rows
        // with different targets can still merge, because parents is not compared.
        if (another.type != type) return false
        if (!CommonUtils.equalsNullable(part.id(), another.part.id())) return false
        if (!CommonUtils.equalsNullable(part.reference(), another.part.reference())) return false
        // On a modular furniture, a modular accessory is never merged, even with an otherwise
        // identical one.
        if (part is Accessory &&
            another.part is Accessory &&
            configuration.furniture().isModular &&
            (part.isModular || another.part.isModular)
        ) return false
        if (!CommonUtils.equalsNullable(part.price(), another.part.price())) return false
        if (!CommonUtils.equalsNullable(isDoubled, another.isDoubled)) return false
        if (!CommonUtils.equalsNullable(rotatedBy, another.rotatedBy)) return false
        @Suppress("REDUNDANT_ELSE_IN_WHEN")
        when (type) {
            ConfigurationViewType.ACCESSORY -> return true
            ConfigurationViewType.SHADE -> {
                // Two equal shades with different surfaces to fill stay on separate rows.
                val surfaceToFill = (part as Shade).surfaceToFill()
                return CommonUtils.equalsNullable(surfaceToFill, (another.part as Shade).surfaceToFill())
            }
            else -> return false
        }
    }

    /**
     * The flag is only switched on by displayCategoriesInName and never switched off.
     */
    private fun rawNameInternal(): String =
        if (partNamesWithCategories) part.nameWithCategories() else part.name()

    /**
     * Ordering is delegated to the shared comparison for parts and categories, driven by the
     * banner usage.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int =
        ConfigurationViewItem.comparePartsAndCategories(usage, this, other)

    /**
     * Gives null when the part's parent instance is not an accessory, for example a part placed
     * directly on the furniture.
     */
    private fun parentAccessory(): Accessory? =
        this.configuration.accessoryForInstanceId(part.relationship().location().parentId)

    /**
     * Create the extra view needed for this part.
     */
    fun createShadeExtraView(
        chooserCategories: List<ShadeCategory>,
        savedSelection: ShadeCategory?,
        callback: ((ShadeCategory, Shade) -> Unit)?,
    ): List<ConfigurationViewItem> =
        if (type == ConfigurationViewType.SHADE) {
            // An extra view is only built when the usage allows the chooser and the shade or one
            // of its parent categories is in chooserCategories. In that case the list must hold at
            // least two categories, because indices 0 and 1 are read.
            val items = ArrayList<ConfigurationViewItem>()
            val shade = this.part as Shade
            if (usage.displayShadeCategoryChooser &&
                shade.shadeCategoriesWithAllParents().any { chooserCategories.contains(it) }
            ) {
                val firstCategory = chooserCategories[0].copy()
                val secondCategory = chooserCategories[1].copy()
                // The callback receives copies before the chooser is built, so it can adjust them
                // without touching the caller's list.
                callback?.invoke(firstCategory, shade)
                callback?.invoke(secondCategory, shade)
                items.add(
                    ConfigurationViewCategoryChooser(
                        usage,
                        configuration,
                        shade,
                        firstCategory,
                        secondCategory,
                        savedSelection ?: firstCategory,
                    ),
                )
            }
            items
        } else {
            emptyList()
        }

    /**
     * Assumes the base class only compares items of the same kind, since the cast would fail
     * otherwise. Quantity is included, so a merged row differs from an unmerged one of the same
     * part.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val otherPart = other as ConfigurationViewPart
        return (
            CommonUtils.equalsNullable(part, otherPart.part) &&
                CommonUtils.equalsNullable(isDoubled, otherPart.isDoubled) &&
                CommonUtils.equalsNullable(rotatedBy, otherPart.rotatedBy) &&
                CommonUtils.equalsNullable(quantity, otherPart.quantity)
            )
    }

    /**
     * Hash code on [.part], [.isDoubled], [.rotatedBy], [.quantity].
     */
    override fun hashCodeInternal(): Int =
        CommonUtils.combineHash(
            CommonUtils.combineHash(
                CommonUtils.combineHash(
                    CommonUtils.combineHash(0, part),
                    isDoubled,
                ),
                rotatedBy,
            ),
            quantity,
        )

    /**
     * The result follows rawNameInternal, so it changes once displayCategoriesInName has been
     * called.
     */
    fun name(usage: ConfigurationViewItem.Usage): String =
        rawNameInternal()

    /**
     * Empty when the part has no parent target. The accessory lookup needs the part's own
     * configuration to be non-null.
     */
    fun title(): String {
        val parentTarget = part.parentTarget<BaseTarget>() ?: return ""
        val parentAccessor = part.configuration()!!.accessoryForInstanceId(part.relationship().location().parentId)
        return parentTarget.name(configuration, parentAccessor)
    }

    fun family(): String =
        part.family() ?: ""

    fun displayCategoriesInName() {
        this.partNamesWithCategories = true
    }

    /**
     * Assembles up to three sections: opacity and rotation on one line joined by ", ", then the
     * parent labels, then the part description, each later section preceded by a line break.
     */
    fun description(usage: ConfigurationViewItem.Usage): String {
        val stringBuilder = StringBuilder(50)
        if (isDoubled) {
            stringBuilder.append(Model.instance().text(Strings.RECAP_OPAQUE))
        }
        if (rotatedBy != 0f) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(", ")
            }
            stringBuilder.append(PartsText.shadeRotationAsText(rotatedBy))
        }
        // Parent labels are skipped when targets are hidden for the whole model.
        if (!ModelConfiguration.arePartTargetsHidden && parents.isNotEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                HtmlFormatter.appendLineBreak(stringBuilder, usage == ConfigurationViewItem.Usage.HTML)
            }
            val parentsString = when (usage) {
                ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> {
                    // HashSet iteration order is not defined, so the order of labels may vary
                    // between rows.
                    val joinedParents = Joiner.on(", ").join(parents)
                    val ellipsis = Model.instance().text(Strings.ELLIPSIZE_SYMBOL)
                    // Short views cut the joined labels to 80 characters with the localized
                    // ellipsis symbol.
                    TextSimilarity.truncate(joinedParents, ellipsis, 80, false).toString()
                }
                ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                    val lineSeparator =
                        if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else "\n"
                    // Each label goes on its own bullet line. Example for HTML with labels A and
                    // B: "<br/>  - A<br/>  - B".
                    lineSeparator + PART_INDENTATION + " - " + Joiner.on(
                        lineSeparator + PART_INDENTATION + " - ",
                    ).join(parents)
                }
            }
            stringBuilder.append(ModelConfiguration.capitalizedWithColon(Strings.RECAP_ON)).append(" ")
            stringBuilder.append(parentsString)
        }
        val partDescription = part.description()
        if (!partDescription.isNullOrEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                HtmlFormatter.appendLineBreak(stringBuilder, usage == ConfigurationViewItem.Usage.HTML)
            }
            stringBuilder.append(partDescription)
        }
        // MAIL and HTML wrap the whole text in a leading break and italics, indented by
        // PART_INDENTATION.
        return when (usage) {
            ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> stringBuilder.toString()
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                val html = StringBuilder()
                val htmlUsage = if (usage == ConfigurationViewItem.Usage.HTML) true else false
                HtmlFormatter.appendLineBreak(html, htmlUsage)
                HtmlFormatter.appendItalic(html, "$PART_INDENTATION$stringBuilder", htmlUsage)
                html.toString()
            }
        }
    }

    fun photo(): Photo? =
        part.photo()

    fun hasPhoto(): Boolean {
        return photo() != null
    }

    fun hasReference(): Boolean {
        val reference = part.reference()
        return !reference.isNullOrEmpty()
    }

    /**
     * Uses displayedQuantity, so rows under floor layout generation always show x1. CART shows "
     * (x3)" in bold through the model formatter; the other usages show "x3".
     */
    fun quantity(usage: ConfigurationViewItem.Usage): String {
        return when (usage) {
            ConfigurationViewItem.Usage.CART ->
                Model.instance().formatText(FormatType.BOLD, " (x${displayedQuantity()})")
            ConfigurationViewItem.Usage.HTML, ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.RECAP ->
                HtmlFormatter.bold("x${displayedQuantity()}", usage == ConfigurationViewItem.Usage.HTML)
        }
    }

    /**
     * MAIL and HTML put a bold reference label and the reference on a new indented italic line.
     * CART and RECAP use the bold short label inline.
     */
    fun reference(usage: ConfigurationViewItem.Usage): String {
        val stringBuilder = StringBuilder()
        return when (usage) {
            ConfigurationViewItem.Usage.HTML, ConfigurationViewItem.Usage.MAIL -> {
                val htmlUsage = if (usage == ConfigurationViewItem.Usage.HTML) true else false
                HtmlFormatter.appendLineBreak(stringBuilder, htmlUsage)
                val boldReference = HtmlFormatter.bold(
                    ModelConfiguration.capitalizedWithColon(Strings.RECAP_REFERENCE),
                    htmlUsage,
                )
                HtmlFormatter.appendItalic(stringBuilder, "$PART_INDENTATION$boldReference ${part.reference()}", htmlUsage)
                stringBuilder.toString()
            }
            ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> {
                val presentGuillemet =
                    ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD)
                StringBuilder(presentGuillemet).append(" ").append(part.reference()).toString()
            }
        }
    }

    fun price(usage: ConfigurationViewItem.Usage): String {
        // With no price string, every usage gets an empty string, including the ecotax that MAIL
        // and HTML would otherwise append.
        val priceAsString = part.configuration()!!.prices().parts().priceAsString(part) ?: return ""
        return when (usage) {
            ConfigurationViewItem.Usage.HTML, ConfigurationViewItem.Usage.MAIL -> {
                val stringBuilder = StringBuilder()
                val htmlUsage = if (usage == ConfigurationViewItem.Usage.HTML) true else false
                HtmlFormatter.appendItalic(stringBuilder, priceAsString, htmlUsage)
                val ecotax = part.configuration()!!.prices().parts().ecotaxAsString(part)
                if (ecotax != null) {
                    stringBuilder.append(" ").append(ecotax)
                }
                stringBuilder.toString()
            }
            ConfigurationViewItem.Usage.RECAP ->
                priceAsString

            ConfigurationViewItem.Usage.CART ->
                Model.instance().formatText(FormatType.ITALIC, priceAsString)
        }
    }

    /**
     * Display the "X units" section, only for Shade based type.
     */
    fun unitDetails(usage: ConfigurationViewItem.Usage): String {
        // Casts to Shade, so callers must check hasUnitDetails first. Whether the units text
        // includes prices follows displayPrice.
        val partPrices = part.configuration()!!.prices().parts()
        val unitDetails = partPrices.numberOfUnitsDetails(part as Shade, this.displayPrice())
        return when (usage) {
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                val stringBuilder = StringBuilder()
                val htmlUsage = if (usage == ConfigurationViewItem.Usage.HTML) true else false
                HtmlFormatter.appendLineBreak(stringBuilder, htmlUsage)
                HtmlFormatter.appendItalic(stringBuilder, "$PART_INDENTATION$unitDetails", htmlUsage)
                stringBuilder.toString()
            }
            ConfigurationViewItem.Usage.CART, ConfigurationViewItem.Usage.RECAP -> unitDetails
        }
    }

    /**
     * Guards unitDetails: false for accessories, so the Shade cast never runs for them.
     */
    fun hasUnitDetails(): Boolean =
        part.partType() == ModelType.shade && (part as Shade).hasUnitDetails(true)

    fun hasQuantity(): Boolean {
        // Uses displayedQuantity, so rows under floor layout generation never report a quantity.
        return displayedQuantity() > 1
    }

    fun hasDescription(): Boolean {
        // Mirrors the sections description would produce: true as soon as opacity, rotation or
        // visible parent labels would print, otherwise only when the part has a non-empty
        // description.
        if (isDoubled) return true
        if (rotatedBy != 0f) return true
        return if (ModelConfiguration.arePartTargetsHidden || parents.isEmpty()) {
            val description = part.description()
            return description != null && description.isNotEmpty()
        } else true
    }

    fun displayPrice(): Boolean {
        // The global switch wins. Otherwise the part price is hidden when the theme of its kind
        // (shade theme or assembly theme) carries a price, and the base class check must also
        // pass.
        if (ModelConfiguration.arePriceDetailsHidden) return false
        val containsExtraPriceCls = when (type) {
            ConfigurationViewType.SHADE -> !configuration.themeInstance().hasThemeWithPrice()
            ConfigurationViewType.ACCESSORY -> !configuration.assemblyThemeInstance().hasThemeWithPrice()
            else -> true
        }
        return super.displayPriceInternal() && containsExtraPriceCls
    }

    fun displayPartPrice(): Boolean {
        // Also needs the part itself to have a price, so a priced view can still skip free parts.
        return displayPrice() && part.hasPrice()
    }

    /**
     * PART_INDENTATION is prepended to the indented lines of the MAIL and HTML texts.
     */
    companion object {
        /**
         * A simple prefix to prevent IDE warning about abnormal indentation space
         * with string.
         */
        const val PART_INDENTATION = " "

        /**
         * Find the accessory on the left of `current`: the accessory placed on a target of `current`
         * whose location internal ID contains the word left, or else the parent of `current` when
         * `current` is placed on a location whose internal ID contains the word right.
         *
         * @param configuration Current configuration
         * @param current       Accessory whose left accessory is searched.
         * @return `null` or the left accessory
         */
        private fun findLeftAccessoryOf(
            configuration: Configuration,
            current: Accessory,
        ): Accessory? {
            // First, try to check if the current accessory has a left target.
            // If that's the case, try to find the accessory associated with this target
            val leftTarget = current
                .allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                .firstOrNull { it.internalId().contains("left") }
            // The left neighbour is the accessory placed on the current accessory through its left
            // target.
            val left: Accessory? = if (leftTarget != null) {
                configuration
                    .accessoryOnParentAndLocation(
                        current.relationship().id(),
                        leftTarget.id(),
                    )
            } else {
                null
            }
            if (left != null) {
                return left
            }
            // The target is not specialized, try to see the accessory on the same spot
            // as [current], but on the parent
            val parentLocation = current.parentLocation()
            // Without a left child, an accessory on a right location has its parent as left
            // neighbour. Any other case ends the chain with null, which stops the loop in
            // getLeftDistanceInternal.
            if (parentLocation != null && parentLocation.internalId().contains("right")) {
                return current.parentModifiable() as? Accessory
            }
            return null
        }
    }
}
