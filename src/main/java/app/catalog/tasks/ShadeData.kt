/*
 * Reads the shades a zone offers from the catalog cache and turns each cursor row into a Shade
 * placed as a given part instance. The single lookup and both searches go through query, which
 * takes the dressing and zone ids from the instance's compatibility and the catalog's shade
 * sorting. read then maps each row. A list search may hand the found shades to the store's cache
 * so their photos are attached. The Flowable variant runs that search once for each shade zone of
 * a configuration when it is subscribed.
 */
package app.catalog.tasks

import io.reactivex.rxjava3.core.Flowable
import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade
import java.math.BigDecimal

/**
 * The shades of the catalog cache (shades table) that the dressing of a configuration's furniture
 * offers on a zone, through dressing_shade_links.
 */
class ShadeData(entity: DataLayer) : EntityTask(entity) {

    /**
     * The shade [id] (or [reference], or the first of [configChoice]) offered on the zone of
     * [instance]'s compatibility, placed as [instance] to cover [surface]; null when the zone does
     * not offer it.
     */
    fun shade(
        configuration: Configuration,
        id: Long?,
        reference: String?,
        configChoice: String?,
        instance: PartInstance,
        surface: BigDecimal?,
    ): Shade? =
        query(configuration, id, reference, configChoice, instance, ShadeSearch.ShadeSearchOutput.empty())
            .use { if (it.moveToNext()) read(it, configuration, instance, surface) else null }

    /**
     * The shades offered on the zone of [instance]'s compatibility that match [search] (and
     * [configChoice] when given), each placed as [instance], with their photos when [load] asks
     * for other data.
     */
    fun search(
        configuration: Configuration,
        search: ShadeSearch.ShadeSearchOutput,
        instance: PartInstance,
        configChoice: String?,
        load: LoadOptions,
    ): List<Shade> =
        query(configuration, null, null, configChoice, instance, search).use {
            // Rows are read in the order selectShades returns them, with the catalog's shade
            // sorting passed in. The surface stays null because a search has no surface to cover;
            // only shade() passes one.
            val shades = ArrayList<Shade>()
            while (it.moveToNext()) shades.add(read(it, configuration, instance, null))
            shades
        }.also { if (load.fillOther) entity.store().cache(it) }

    /**
     * The caller owns the returned cursor and must close it; shade and search both wrap it in use.
     * id, reference and configChoice are forwarded as given, null included.
     */
    private fun query(
        configuration: Configuration,
        id: Long?,
        reference: String?,
        configChoice: String?,
        instance: PartInstance,
        search: ShadeSearch.ShadeSearchOutput,
    ): DbCursor {
        val compatibility = instance.compatibility()
        // The compatibility of a shade names the dressing (container) and the zone (target).
        return entity.provider.getSqlRegistry().shades().selectShades(
            id,
            reference,
            configChoice,
            compatibility.containerId,
            compatibility.targetId,
            search,
            configuration.requireCatalog().sorting().shades,
        )
    }

    /**
     * Reads the shade of the current row, columns in shades table order.
     */
    private fun read(cursor: DbCursor, configuration: Configuration, instance: PartInstance, surface: BigDecimal?): Shade {
        // Columns 0, 2, 3, 6 and 7 are read. A null id reads as 0, and a null reference or name
        // reads as an empty string. Price stays null when absent, and family may be null.
        val data = Shade.ShadeTempData()
        data.id = cursor.getLongOrZero(0)
        data.reference = cursor.getStringOrEmpty(2)
        // Shades are matched by their reference; they carry no reference of their own besides.
        data.internalReference = data.reference
        data.name = cursor.getStringOrEmpty(3)
        data.price = cursor.getDecimalOrNull(6)
        data.family = cursor.getString(7)
        // Only shade() passes a surface; rows read by search keep null here.
        data.surfaceToFill = surface
        data.relationship = instance
        return Shade(data).apply { linkTo(configuration) }
    }

    /**
     * Attaches their photos to [shades] read elsewhere, when [load] asks for other data or the
     * shades are [required] at once.
     */
    fun preload(shades: List<Shade>, load: LoadOptions, required: Boolean) {
        // A required preload caches even when load leaves other data out; with neither flag set,
        // the shades are left as read.
        if (load.fillOther || required) entity.store().cache(shades)
    }

    // For ScriptController (the themes script).
    /**
     * For each shade zone of [configuration], the first shade offered there that matches [search];
     * read when subscribed.
     */
    fun search(configuration: Configuration, search: ShadeSearch.ShadeSearchOutput): Flowable<List<Shade>> =
        Flowable.fromCallable {
            // Each zone key is searched with LoadOptions.NOTHING and only its first shade is kept.
            // mapNotNull drops zones without a match, so three zones with one empty give a list of
            // two.
            configuration.shades().keys.mapNotNull { instance ->
                search(configuration, search, instance, null, LoadOptions.NOTHING).firstOrNull()
            }
        }
}
