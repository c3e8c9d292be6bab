/*
 * Builds the header row shown above the shade section of a cart, recap, HTML page or mail: a title
 * and an optional price text, both worked out from the configuration's theme and shades. Whether
 * the theme governs the section (isUsingTheme) picks the title wording and, for HTML and mail,
 * whether the price may be hidden. Equality and hashing look only at the theme. compareToInternal
 * returns 0, so a header's position comes only from its type's sort order in the base class.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import app.text.util.HtmlFormatter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.utils.PriceUtils
import java.math.BigDecimal

/**
 * Header of section displaying shades in a recap or cart.
 */
class ConfigurationViewShadeHeader(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(ConfigurationViewType.SHADE_HEADER, usage, configuration) {
    val theme: Theme? = configuration.themeInstance().theme()

    /**
     * True only when a theme exists and either prices by theme or the furniture's shade config
     * marks it theme-configurable.
     */
    private val isUsingTheme: Boolean
        get() = theme != null && (theme.useThemePrice() || configuration.furniture().shadeConfig().isThemeConfigurable)

    private val totalPrice: BigDecimal
        get() {
            // Zero when price details are hidden globally. Otherwise the theme price is used when
            // the theme carries one, else the sum of every shade price. For example, shades at 10
            // and 15 give 25, and no shades give zero.
            if (ModelConfiguration.arePriceDetailsHidden) {
                return BigDecimal.ZERO
            }
            if (theme != null && configuration.themeInstance().hasThemeWithPrice()) {
                return configuration.prices().themes().price(theme)
            }
            var totalPrice = BigDecimal.ZERO
            for (shade in configuration.shades().values) {
                totalPrice = totalPrice.add(shade.price())
            }
            return totalPrice
        }

    /**
     * Every shade header ties with every other one, leaving the order to the type sort index in
     * the base compareTo.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return 0
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The base equals only reaches this after both items are found to have the same type.
        other as ConfigurationViewShadeHeader
        return CommonUtils.equalsNullable(theme, other.theme)
    }

    override fun hashCodeInternal(): Int {
        return CommonUtils.combineHash(0, theme)
    }

    fun title(usage: Usage): String {
        val sb = StringBuilder(30)
        val themeName = theme?.name()
        val hasThemeName = themeName != null && !themeName.isBlank()
        // Cart and recap get plain text: the theme name, or the theme header string when the name
        // is blank, or the shade header string when no theme is used. HTML and mail get a level-3
        // heading reading "theme header : name". The last argument is true only for HTML.
        when (usage) {
            Usage.CART, Usage.RECAP -> {
                if (isUsingTheme) {
                    if (hasThemeName) sb.append(themeName) else sb.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                } else sb.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
            }

            Usage.HTML, Usage.MAIL -> HtmlFormatter.appendHeading3(
                sb,
                if (isUsingTheme)
                    (if (hasThemeName) Model.instance()
                        .text(Strings.RECAP_THEME_HEADER) + " : " + themeName else Model.instance()
                        .text(Strings.RECAP_THEME_HEADER))
                else Model.instance().text(Strings.RECAP_SHADE_HEADER),
                usage == Usage.HTML
            )
        }
        return sb.toString()
    }

    fun totalPrice(usage: Usage): String? {
        // Cart and recap drop the price whenever display is off. HTML and mail drop it only when
        // display is off and a theme is used, so a shade sum still shows there without a theme.
        when (usage) {
            Usage.CART, Usage.RECAP -> {
                if (!displayPriceInternal()) {
                    return null
                }
            }

            Usage.HTML, Usage.MAIL -> {
                if (!displayPriceInternal() && isUsingTheme) {
                    return null
                }
            }
        }
        // A null formatted price ends the call with null.
        var totalPrice: String? = PriceUtils.priceAsString(catalog(), totalPrice) ?: return null
        when (usage) {
            Usage.CART, Usage.RECAP -> {}
            Usage.HTML, Usage.MAIL -> {
                val html = usage == Usage.HTML
                val sb = StringBuilder()
                HtmlFormatter.appendBold(sb, ModelConfiguration.capitalizedWithColon(Strings.RECAP_BASE_PRICE), html)
                // HTML and mail produce a bold base-price label, a space, the price, then two line
                // breaks: two <br/> for HTML, two newlines for mail.
                totalPrice = sb.append(" ").append(totalPrice).append(if (html) "<br/>" else "\n")
                    .append(if (!html) "\n" else "<br/>").toString()
            }
        }
        return totalPrice
    }
}
