/*
 * Section header row for a configuration's accessories. Every instance ranks, compares and hashes
 * alike. title(usage) renders the localized header text either as plain text or through the HTML
 * heading formatter.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.HtmlFormatter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode

/**
 * Header of the section listing accessories in a recap or cart (the accessories' twin of
 * [ConfigurationViewShadeHeader]).
 */
class ConfigurationViewAccessoryHeader(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(ConfigurationViewType.ACCESSORY_HEADER, usage, configuration) {

    /** A configuration has one accessory header: all of them rank and compare the same. */
    override fun compareToInternal(other: ConfigurationViewItem): Int = 0

    /**
     * Any two accessory headers are equal and share hash 0, consistent with compareToInternal
     * returning 0.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean = true

    override fun hashCodeInternal(): Int = 0

    /** The header's text: plain in the cart and recap, a heading in HTML and mail. */
    fun title(usage: Usage): String {
        // The text is looked up in the Model instance's localized strings on every call.
        val text = Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
        // With no else branch, this when must cover every Usage value, so a new value will not
        // compile until it is handled here.
        return when (usage) {
            Usage.CART, Usage.RECAP -> text
            Usage.HTML, Usage.MAIL -> StringBuilder(30).also {
                // The last argument is true only for HTML; mail passes false.
                HtmlFormatter.appendHeading3(it, text, usage == Usage.HTML)
            }.toString()
        }
    }
}
