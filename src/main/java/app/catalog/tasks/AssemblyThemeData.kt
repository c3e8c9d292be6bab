/*
 * Reads assembly themes and their accessory links from the catalog cache. read maps one themes row
 * into the caller's temp data, runs a second query for that theme's links, and builds the
 * AssemblyTheme from the filled data. defaultTheme finds the furniture's assembly, asks for its
 * themes in the catalog's assembly theme order and reads only the first row. The accessory config
 * cache is emptied by reset.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeDao
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks

/**
 * The accessory configs worked out from the assembly themes of the catalog cache, kept by
 * assembly id until [reset].
 */
class AssemblyThemeData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Accessory config by assembly id; holds up to 100.
     */
    val cache = LruCache<Long, AccessoryConfig>(100)

    /**
     * Emptying the configs on reset keeps none that were worked out from earlier cache content.
     */
    override fun reset() {
        cache.clear()
    }

    /**
     * The cached assembly themes.
     */
    fun dataLayer(): AssemblyThemeDao = entity.provider.getSqlRegistry().assemblyThemes()

    /**
     * Reads the assembly theme of the current row of [cursor], columns as
     * [AssemblyThemeDao.selectThemes] gives them (_id, name, price, is_default, assembly_id,
     * position), with its accessory links. [configuration] is the one the theme is read for.
     */
    fun read(cursor: DbCursor, configuration: Configuration, data: AssemblyTheme.AssemblyThemeTempData): AssemblyTheme {
        // Only the first three columns are read; is_default, assembly_id and position are not set
        // on the temp data.
        data.id = cursor.getLongOrZero(0)
        data.name = cursor.getString(1)
        // A NULL price gives null, which turns useThemePrice off.
        data.price = cursor.getDecimalOrNull(2)
        // A theme with a price of its own is sold at it rather than at its accessories' prices.
        data.useThemePrice = data.price != null
        // There is one links query per theme, so reading ten themes runs ten more queries.
        data.links = links(data.id)
        return AssemblyTheme(data)
    }

    /**
     * The default assembly theme of [configuration]'s furniture, or null when the furniture has
     * no assembly or its assembly no default theme.
     */
    fun defaultTheme(configuration: Configuration): AssemblyTheme? {
        // A furniture without an assembly id returns null before any query.
        val assemblyId = configuration.furniture().assemblyId() ?: return null
        // use closes the cursor whether or not a row was found; rows after the first are never
        // read.
        return dataLayer()
            .selectThemes(null, assemblyId, true, configuration.requireCatalog().sorting().assemblyThemes)
            .use { if (it.moveToNext()) read(it, configuration, AssemblyTheme.AssemblyThemeTempData()) else null }
    }

    /**
     * The accessory links of theme [themeId]: columns _id, theme_id, location_id, accessory_id,
     * then the accessory's incremental_anchor_id, reference and family.
     */
    private fun links(themeId: Long): List<BaseThemeLinks> =
        entity.provider.getSqlRegistry().assemblyThemeLinks().selectLinksByTheme(themeId).use {
            val links = ArrayList<BaseThemeLinks>()
            // Only theme_id, location_id and reference are kept, with an empty string for a NULL
            // reference; _id, accessory_id, the anchor id and family are not read.
            while (it.moveToNext()) links.add(BaseThemeLinks(it.getLongOrZero(1), it.getLongOrZero(2), it.getStringOrEmpty(5)))
            links
        }
}
