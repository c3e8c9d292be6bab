/*
 * Fills an event for a chosen theme with the configurator category, the theme action, the theme
 * name as label and the product and part fields.
 */
package app.analytics2

import app.analytics2.AnalyticsSink.Event
import app.analytics2.AnalyticsSink.EventAction
import app.analytics2.AnalyticsSink.EventCategory
import com.talrerel.quadenix.core.model.objects.server.BaseTheme
import com.talrerel.quadenix.core.model.objects.server.Furniture

class ThemeEventBuilder(
    private val theme: BaseTheme,
    private val furniture: Furniture?
)  : (Event) -> Unit {
    override fun invoke(event: Event) {
        event.setCategory(EventCategory.CONFIGURATOR.analyticsKey)
        event.setAction(EventAction.THEME.analyticsKey)
        theme.name()?.let { event.params["label"] = it } ?: event.params.remove("label")
        // A non-empty theme reference is used as is; otherwise the item references of the theme's
        // links are joined with a comma and a space, so links A and B give "A, B".
        val themeReference: String = theme.reference()?.takeIf { theme.reference().isNotEmpty() } ?: theme.links().joinToString(", ", transform = ThemeLinkReferenceMapper)
        Analytics.putPartFields(
            event,
            furniture!!,
                theme.id(),
            themeReference,
            theme.name().orEmpty(),
            theme.family()
        )
    }
}
