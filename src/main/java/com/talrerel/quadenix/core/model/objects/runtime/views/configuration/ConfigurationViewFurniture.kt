/*
 * Presents one furniture configuration as a view item and turns its prices, reference, parametric
 * dimensions, names and variants into text for the RECAP, CART, MAIL and HTML usages. The text
 * builders share one pattern. RECAP and CART get inline bold formatting from the model, while MAIL
 * and HTML go through HtmlFormatter, where HTML emits markup and MAIL emits plain text and
 * newlines. The type-specific ordering, equality and hash use only the furniture. selectVariant
 * changes that furniture's current variant, and name and availableVariants then reflect the
 * change.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import app.text.util.HtmlFormatter
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant
import java.math.BigDecimal

class ConfigurationViewFurniture(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(ConfigurationViewType.FURNITURE, usage, configuration) {

    /**
     * Assigned once in init from configuration.furniture(), so every furniture-based method works
     * on this same object.
     */
    @JvmField
    val furniture: Furniture
    /**
     * Pairs the variant to show first with all available variants. That variant is the current one
     * if set, otherwise the first available one, or null when there are none; e.g. no current
     * variant and [A, B] gives (A, [A, B]).
     */
    fun availableVariants(): Pair2<FurnitureVariant?, List<FurnitureVariant?>?> {
        val furnitureVariants = furniture.availableVariants()
        var furnitureVariant = furniture.currentVariant()
        if (furnitureVariant == null) {
            furnitureVariant = if (furnitureVariants.isEmpty()) null else furnitureVariants.iterator().next()
        }
        return Pair2(furnitureVariant, furnitureVariants)
    }

    /**
     * Precondition: other must be a ConfigurationViewFurniture, otherwise the cast throws
     * ClassCastException.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return furniture.compareTo((other as ConfigurationViewFurniture).furniture)
    }

    fun configurationForDatasheet(): Configuration? {
        return configuration
    }

    /**
     * Returns an empty string when the total price string is null. MAIL and HTML get a labelled
     * line (label bold only in HTML) with the price, the ecotax string when present, and a closing
     * line break. Every other usage gets the bare total string.
     */
    fun configurationPrice(usage: Usage): String? {
        val price = configuration.prices().totalAsString() ?: return ""
        when (usage) {
            Usage.MAIL, Usage.HTML -> {
                val isHTML = usage == Usage.HTML
                val line = StringBuilder(
                    if (isHTML) Model.instance().formatText(
                        FormatType.BOLD_EMAIL,
                        ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES)
                    ) else ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES)
                )
                line.append(" ").append(price)
                val ecotax: String? = configuration.prices().totalEcotaxAsString()
                if (ecotax != null) {
                    line.append(" ").append(ecotax)
                }
                HtmlFormatter.appendLineBreak(line, isHTML)
                return line.toString()
            }
            else -> {}
        }
        return price
    }

    fun configurationPriceAsNumber(): BigDecimal {
        return configuration.price()
    }

    /**
     * Create the complete description sentence.
     *
     * @param usage Usage.
     * @return Description.
     */
    fun description(usage: Usage): String? {
        // Without parametric information nothing is written, not even the title.
        if (!hasDescription()) {
            return ""
        }
        val parametric: ParametricInformation = configuration.parametricInformation()
        val line = StringBuilder(150)
        // RECAP and CART put the bold title inline. MAIL and HTML first add a line break, then a
        // title bolded by HtmlFormatter.
        when (usage) {
            Usage.RECAP, Usage.CART -> line.append(ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_PARAMETRIC_TITLE, FormatType.BOLD))
            else -> {
                val isHTML = usage == Usage.HTML
                HtmlFormatter.appendLineBreak(line, isHTML)
                HtmlFormatter.appendBold(line, ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PARAMETRIC_TITLE), isHTML)
            }
        }
        line.append(" ")
        val isHTMLLike = usage == Usage.HTML || usage == Usage.MAIL
        val isHTML = usage == Usage.HTML
        // In MAIL and HTML each dimension sits on its own bulleted line. In RECAP and CART the
        // dimensions follow the title on one line, separated by ", ".
        if (isHTMLLike) {
            HtmlFormatter.appendLineBreak(line, isHTML)
        }

        val unit: String = Model.instance().text(Strings.CART_EMAIL_PARAMETRIC_UNITS)
        addDimension(
            line,
            parametric.width,
            Strings.CART_EMAIL_PARAMETRIC_WIDTH,
            usage,
            unit,
            true
        )
        if (isHTMLLike) {
            HtmlFormatter.appendLineBreak(line, isHTML)
        } else {
            line.append(", ")
        }
        addDimension(
            line,
            parametric.height,
            Strings.CART_EMAIL_PARAMETRIC_HEIGHT,
            usage,
            unit,
            true
        )
        if (isHTMLLike) {
            HtmlFormatter.appendLineBreak(line, isHTML)
        } else {
            line.append(", ")
        }
        // Depth is only listed when it is set
        val depth: Float = parametric.depth
        if (depth > 0) {
            // Depth writes its own separator only when it is written, so a zero or negative depth
            // leaves no doubled separator.
            addDimension(
                line,
                depth,
                Strings.CART_EMAIL_PARAMETRIC_DEPTH,
                usage,
                unit,
                true
            )
            if (isHTMLLike) {
                HtmlFormatter.appendLineBreak(line, isHTML)
            } else {
                line.append(", ")
            }
        }
        // Door count comes last with no unit and addPreComma false, so it gets no bullet and no
        // trailing ", ". Its label is bold in HTML, RECAP and CART but plain in MAIL.
        addDimension(
            line,
            parametric.doorPanelCount,
            Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT,
            usage,
            null,
            false
        )
        if (isHTMLLike) {
            HtmlFormatter.appendLineBreak(line, isHTML)
        }
        return line.toString()
    }

    /**
     * Same cast precondition as compareToInternal; items match when their furniture matches,
     * including both null.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return CommonUtils.equalsNullable(furniture, (other as ConfigurationViewFurniture).furniture)
    }

    fun hasConfigurationPrice(): Boolean {
        // True only when price display is enabled and the numeric price is not BigDecimal.ZERO.
        return displayPriceInternal() && configurationPriceAsNumber() != BigDecimal.ZERO
    }

    fun hasDatasheet(): Boolean {
        return furniture.hasDatasheet()
    }

    fun hasDescription(): Boolean {
        return configuration.hasParametricInformation()
    }

    fun hasPhoto(): Boolean {
        return configuration.mainPhoto() != null
    }

    fun hasReference(): Boolean {
        return configuration.reference().length > 0
    }

    fun hasShortDescription(): Boolean {
        return furniture.shortDescription() != null
    }

    fun hasVariants(): Boolean {
        return furniture.hasMultipleVariants()
    }

    /**
     * Hashes only the furniture, matching equalsInternal so that equal items hash alike.
     */
    override fun hashCodeInternal(): Int {
        return CommonUtils.combineHash(0, furniture)
    }

    fun isDisplayable(): Boolean {
        return furniture.isDisplayable
    }

    /**
     * Appends the current variant's name in parentheses, e.g. "Desk" with variant "Oak" gives
     * "Desk (Oak)". A missing, null or blank variant name gives just "Desk".
     */
    fun name(): String? {
        var name: String? = null
        val furnitureVariant: FurnitureVariant? = furniture.currentVariant()
        if (furnitureVariant != null) {
            name = furnitureVariant.name()
            if (name != null && name.isBlank()) {
                name = null
            }
        }
        val nameBuilder = StringBuilder(furniture.name())
        if (name != null) {
            nameBuilder.append(" (").append(name).append(")")
        }
        return nameBuilder.toString()
    }

    fun photo(): String? {
        return configuration.mainPhoto()
    }

    /**
     * Null whenever price details are hidden by configuration, so callers must handle null.
     */
    fun price(): String? {
        return if (ModelConfiguration.arePriceDetailsHidden) null else furniture.priceAsString()
    }

    /**
     * RECAP uses the short reference label and CART the full one, both bold inline. MAIL and HTML
     * wrap the bold label and reference in italics and end with "<br/>" for HTML or "\n" for MAIL.
     */
    fun reference(usage: Usage): String {
        when (usage) {
            Usage.RECAP -> return StringBuilder(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD)).append(
                " "
            ).append(
                configuration.reference()
            ).toString()
            Usage.MAIL, Usage.HTML -> {
                val isHTML = usage == Usage.HTML
                val refString = StringBuilder()
                HtmlFormatter.appendItalic(
                    refString,
                    HtmlFormatter.bold(ModelConfiguration.capitalizedWithColon(Strings.RECAP_REFERENCE), isHTML) + " " + configuration.reference(),
                    isHTML
                )
                refString.append(if (isHTML) "<br/>" else "\n")
                return refString.toString()
            }
            Usage.CART -> return StringBuilder(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD)).append(
                " "
            ).append(
                configuration.reference()
            ).toString()
        }
        return ""
    }

    /**
     * Mutates the furniture's current variant, which name() and availableVariants() then reflect.
     */
    fun selectVariant(selectedVariant: FurnitureVariant) {
        furniture.setCurrentVariant(selectedVariant)
    }

    /**
     * Returns an empty string when there is no short description. The !! below relies on that
     * check having just found a non-null value. MAIL and HTML add a trailing line break.
     */
    fun shortDescription(usage: Usage): String? {
        if (!hasShortDescription()) {
            return ""
        }
        val string: String = furniture.shortDescription()!!
        val line = StringBuilder(string.length)
        when (usage) {
            Usage.RECAP, Usage.CART -> line.append(string)
            Usage.MAIL, Usage.HTML -> {
                line.append(string)
                HtmlFormatter.appendLineBreak(line, usage == Usage.HTML)
            }
        }
        return line.toString()
    }

    /**
     * Writes one entry of label, value and unit. With addPreComma true in MAIL or HTML, it first
     * writes the bullet symbol. With addPreComma false the label is bolded instead: by
     * HtmlFormatter in HTML, by the model's BOLD format in RECAP and CART, and left plain in MAIL.
     * A null label throws at the !!.
     */
    private fun addDimension(
        line: StringBuilder,
        dimension: Float,
        label: Strings?,
        usage: Usage,
        unit: String?,
        addPreComma: Boolean
    ) {
        val isHTML = usage == Usage.HTML
        val isHTMLLike = isHTML || usage == Usage.MAIL
        if (isHTMLLike && addPreComma) {
            line.append(Model.instance().text(Strings.BULLET_SYMBOL)).append(" ")
        }
        var labelPart = zzds.J(Model.instance().text(label!!))
        labelPart += " "
        if (!addPreComma) {
            labelPart = if (isHTML) HtmlFormatter.bold(labelPart, isHTML) else if (!isHTMLLike) Model.instance().formatText(
                FormatType.BOLD,
                labelPart
            ) else labelPart
        }
        line.append(labelPart)
        line.append(formattedDimension(dimension))
        if (unit != null) {
            line.append(unit)
        }
    }

    /**
     * Format dimension as Big Decimal.
     * It removes trailing zeros.
     *
     * @param value Float value.
     * @return String value.
     */
    private fun formattedDimension(value: Float): String {
        // Rounds half-even to two decimals, then drops trailing zeros. toPlainString avoids
        // exponent form: 12.5 gives "12.5", 100 gives "100" rather than "1E+2", and 0.1f (stored
        // as 0.1000000015) gives "0.1".
        return BigDecimal(value.toDouble()).setScale(2, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros()
            .toPlainString()
    }

    init {
        furniture = configuration.furniture()
    }
}
