/*
 * Builds a theme chooser from the selected configuration in two queries. The first gets the theme
 * ids for the configuration's dressing from the catalog's theme source. The second gets the shade
 * ids linked to those themes from the project store. Those shade ids and the selection's
 * configuration id then go to the outer loader's builder.
 */
package app.chooser.controller

import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

/** Collects the shade ids linked to the themes of the configuration's dressing and builds the theme chooser from them */
internal class ThemeIdsFunction(
    private val parent: ChooserLoader,
    private val selectedConfiguration: Configuration
) : (List<Array<Holder?>?>) -> ChooserLoader.ThemeChooser {
    override fun invoke(configuration: List<Array<Holder?>?>): ChooserLoader.ThemeChooser {
        val task = DataLayer.instance!!.entity
        val catalogTask = DataLayer.instance!!.catalog

        /* Gather the theme ids of the configuration's dressing */
        val dressings = mutableSetOf<Long>()
        val dressingId: Long? = selectedConfiguration.furniture().dressingId()
        // Without a dressing no theme ids are gathered, so the link query below runs on an empty
        // set.
        if (dressingId != null) {
            val themeSource = catalogTask.themeSource
            val output = ShadeSearch.ShadeSearchOutput.empty()
            themeSource.themeIds(
                null,
                null,
                dressingId,
                output,
                false,
                ThemeRequestType.IDS_ONLY,
                selectedConfiguration.requireCatalog().sorting().dressingThemes
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // Collected into a set, so a theme the cursor returns twice counts once.
                    dressings.add(cursor.getLongOrZero(0))
                }
            }
        }

        /* Gather the shade ids linked to those themes */
        val inheritance = mutableSetOf<Long>()
        task.project.store.database().linkQuery()
            .linksFor(dressings, ThemeLinkRequestType.SHADE_IDS_ONLY).use { cursor ->
                while (cursor.moveToNext()) {
                    // A shade linked to several themes is likewise kept once.
                    inheritance.add(cursor.getLongOrZero(0))
                }
            }

        return parent.outer.buildThemeChooser(
            selectedConfiguration, parent.selection.configurationId, inheritance
        )
    }
}
