/*
 * Turns a theme link into its item reference for ThemeEventBuilder's joined fallback reference.
 */
package app.analytics2

import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks

object ThemeLinkReferenceMapper : (BaseThemeLinks) -> String {
    override fun invoke(baseThemeLinks: BaseThemeLinks): String {
        return baseThemeLinks.itemReference()


    }
}
