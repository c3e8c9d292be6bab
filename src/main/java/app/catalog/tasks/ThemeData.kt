/*
 * Reads the dressing themes of a configuration's furniture from the catalog cache, with their
 * shade links, and counts or streams the themes that match a chooser search. Every lookup first
 * takes the furniture's dressing id and yields nothing when it is null. It then queries the themes
 * table with the catalog's theme sorting. theme and defaultTheme share firstTheme, and read builds
 * each theme and runs a second query for its links. A shade config cache keyed by dressing id
 * lives here and is emptied by reset.
 */
package app.catalog.tasks

import app.client.shared.core.datalayer.providers.cache.ThemeLinkSource
import app.client.shared.core.datalayer.providers.cache.ThemeSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * The dressing themes of the catalog cache (themes and theme_links tables), read for the dressing
 * of a configuration's furniture.
 */
class ThemeData(entity: DataLayer) : EntityTask(entity) {

    /**
     * The theme [id] (or, without id, the first theme of [configChoice]) of [configuration]'s
     * dressing; null when the furniture has no dressing or no theme matches.
     */
    fun theme(configuration: Configuration, id: Long?, configChoice: String?): Theme? =
        firstTheme(configuration, id, configChoice, false)

    /**
     * The default theme of [configuration]'s dressing, or null.
     */
    fun defaultTheme(configuration: Configuration): Theme? = firstTheme(configuration, null, null, true)

    /**
     * Returns null before any query when the furniture has no dressing id. Otherwise only the
     * first row of the sorted cursor is read, so any further matches are ignored. defaultTheme
     * passes isDefault true with no id or choice.
     */
    private fun firstTheme(configuration: Configuration, id: Long?, configChoice: String?, isDefault: Boolean): Theme? {
        val dressingId = configuration.furniture().dressingId() ?: return null
        return entity.provider.getSqlRegistry().themes()
            .searchThemes(
                id,
                configChoice,
                dressingId,
                ShadeSearch.ShadeSearchOutput.empty(),
                isDefault,
                ThemeSource.ThemeRequestType.FULL_INFO,
                configuration.requireCatalog().sorting().dressingThemes,
            )
            .use { if (it.moveToNext()) read(it) else null }
    }

    /**
     * Reads the theme of the current row, columns in themes table order: _id, name, reference,
     * price, is_default, dressing_id, position, cc.
     */
    private fun read(cursor: DbCursor): Theme {
        val id = cursor.getLongOrZero(0)
        // Example: a price column of 12.50 gives true and 12.50 to the constructor; a null column
        // gives false and null.
        val price = cursor.getDecimalOrNull(3)
        // A theme with a price of its own is sold at it rather than at its shades' prices.
        return Theme(id, cursor.getString(1), cursor.getStringOrEmpty(2), null, links(id), price != null, price)
    }

    /**
     * The shade links of theme [themeId]: theme_links columns (_id, theme_id, zone_id, shade_id),
     * then the shade's reference, categories and family.
     */
    private fun links(themeId: Long): List<BaseThemeLinks> =
        entity.provider.getSqlRegistry().themeLinks()
            .queryThemeLinks(listOf(themeId), ThemeLinkSource.ThemeLinkRequestType.FULL_INFO)
            .use {
                // Each link is built from theme_id, zone_id and the shade reference in column 4;
                // the link's own _id and the shade_id are not passed. This cursor is opened while
                // the caller's theme cursor is still open inside its use block.
                val links = ArrayList<BaseThemeLinks>()
                while (it.moveToNext()) links.add(BaseThemeLinks(it.getLongOrZero(1), it.getLongOrZero(2), it.getStringOrEmpty(4)))
                links
            }

    // Added by w2core for AppController.shadeConfigFor (as AssemblyThemeData's cache for
    // accessories): the shade config of each dressing, worked out by ShadeConfigQuery.
    /**
     * Shade config by dressing id; holds up to 100, emptied on [reset].
     */
    val cache = app.cache.LruCache<Long, com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig>(100)

    /**
     * Drops every cached shade config, so later lookups have to work them out again.
     */
    override fun reset() {
        cache.clear()
    }

    // For ChooserController.
    /**
     * How many themes of [configuration]'s dressing match [output]; 0 without dressing.
     */
    fun countThemes(configuration: Configuration, output: ShadeSearch.ShadeSearchOutput): io.reactivex.rxjava3.core.Single<Long> =
        io.reactivex.rxjava3.core.Single.fromCallable {
            // Runs on subscription; with no dressing the Single emits 0 without querying.
            // COUNT_ONLY puts the count in column 0 of the first row, and an empty cursor also
            // gives 0.
            val dressingId = configuration.furniture().dressingId() ?: return@fromCallable 0L
            entity.provider.getSqlRegistry().themes()
                .searchThemes(
                    null, null, dressingId, output, false, ThemeSource.ThemeRequestType.COUNT_ONLY,
                    configuration.requireCatalog().sorting().dressingThemes,
                )
                .use { if (it.moveToNext()) it.getLongOrZero(0) else 0L }
        }

    // For ChooserController.
    /**
     * The themes of [configuration]'s dressing that match [output], in the catalog's order; none
     * without dressing.
     */
    fun dressingThemes(configuration: Configuration, output: ShadeSearch.ShadeSearchOutput): io.reactivex.rxjava3.core.Flowable<Theme> =
        io.reactivex.rxjava3.core.Flowable.defer {
            // defer runs the query separately for each subscriber. All themes, links included, are
            // read into a list and the cursor is closed before anything is emitted, so downstream
            // work never holds the cursor open.
            val dressingId = configuration.furniture().dressingId()
                ?: return@defer io.reactivex.rxjava3.core.Flowable.empty<Theme>()
            val themes = entity.provider.getSqlRegistry().themes()
                .searchThemes(
                    null, null, dressingId, output, false, ThemeSource.ThemeRequestType.FULL_INFO,
                    configuration.requireCatalog().sorting().dressingThemes,
                )
                .use {
                    val themes = ArrayList<Theme>()
                    while (it.moveToNext()) themes.add(read(it))
                    themes
                }
            io.reactivex.rxjava3.core.Flowable.fromIterable(themes)
        }
}
