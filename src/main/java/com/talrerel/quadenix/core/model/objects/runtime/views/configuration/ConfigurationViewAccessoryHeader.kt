package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import app.text.util.HtmlFormatter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme

/**
 * Header of the section listing the accessories in a recap or cart, named after the assembly
 * theme when one is applied.
 */
class ConfigurationViewAccessoryHeader(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(ConfigurationViewType.ACCESSORY_HEADER, usage, configuration) {

    /**
     * Resolved once at construction, like the shade header's theme.
     */
    val theme: AssemblyTheme? = configuration.assemblyThemeInstance().theme()

    fun title(usage: Usage): String {
        val themeName = theme?.name()
        val header = Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
        return when (usage) {
            Usage.CART, Usage.RECAP -> if (!themeName.isNullOrBlank()) themeName else header
            Usage.HTML, Usage.MAIL -> {
                val sb = StringBuilder(30)
                HtmlFormatter.appendHeading3(
                    sb,
                    if (!themeName.isNullOrBlank()) "$header : $themeName" else header,
                    usage == Usage.HTML
                )
                sb.toString()
            }
        }
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int = 0

    override fun equalsInternal(other: ConfigurationViewItem): Boolean =
        CommonUtils.equalsNullable(theme, (other as ConfigurationViewAccessoryHeader).theme)

    override fun hashCodeInternal(): Int = CommonUtils.combineHash(0, theme)
}
