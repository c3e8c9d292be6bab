/*
 * Adapts ConfigurationCreator to the DataLayer singleton, which must be set before any call or the
 * !! throws. createConfiguration loads one furniture row by product reference and builds from it.
 * createPart and isPartAvailable first turn a PartToDisplay into a reference or a config choice,
 * then query. The fill methods preload part data under this instance's LoadOptions, and the
 * companion lazily builds instances that differ only in those options and in shadesRequired.
 */
package app.configuration.bridge

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.catalog.tasks.FurnitureLoader
import app.text.util.Pair2
import app.core.base.data.util.function.Function
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * The private constructor makes the companion holders the only source of instances;
 * accessoryOptions feeds fillAccessoryData, while shadeOptions and shadesRequired feed
 * fillShadesData.
 */
class DefaultConfigurationCreator private constructor(
    private val errorCallback: (Throwable?) -> Unit,
    private val accessoryOptions: LoadOptions = LoadOptions.ALL,
    private val shadeOptions: LoadOptions = LoadOptions.ALL,
    private val shadesRequired: Boolean = false
) : ConfigurationCreator {
    override fun needsDiff() = false

    override fun createConfiguration(
        productReference: String,
        themes: List<Function<Configuration, Theme?>>?,
        reuseParts: Boolean
    ): Configuration = DataLayer.instance!!.configurationLoader().run {
        // Wraps each theme Function in a Kotlin lambda; a null themes list stays null rather than
        // becoming empty.
        val sThemeBuilders = themes?.map { theme ->
            { configuration: Configuration -> theme.call(configuration) }
        }

        val catalogRepository = entity.furnitures()
        // Rows are filtered by the single product reference and sorted by name, so only the first
        // match by name is read; with no row the furniture is null and is still passed on, and use
        // closes the cursor either way.
        val loadedFurniture = catalogRepository.run {
            openCursor(
                null,
                listOf(productReference), null, null, null, null,
                FurnitureLoader.RoomRule.INCLUDE_ROOMS, SortingOrder.NAME_ASC
            )
        }.use { c: DbCursor ->
            if (c.moveToNext()) catalogRepository.readFurniture(
                Furniture.FurnitureTempData(),
                c,
                emptyMap()
            )
            else null
        }

        buildConfiguration(loadedFurniture, sThemeBuilders, null, false, reuseParts)
    }

    override fun createPart(target: Configuration, partToDisplay: PartToDisplay): BasePart<*> =
        with(partToDisplay) {
            // Exactly one of ref and configChoice carries partAsText: with usesConfigChoice true
            // and partAsText "A1", ref is null and configChoice is "A1"; with it false the roles
            // swap.
            val ref: String? = if (usesConfigChoice) null else partAsText
            val configChoice: String? = if (usesConfigChoice) partAsText else null
            // A null type throws NullPointerException here, and a lookup that finds nothing throws
            // at the trailing !! rather than returning null.
            when (type!!) {
                Modifiable.ModifiableType.ACCESSORY -> DataLayer.instance!!.accessories()
                    .findAccessory(
                        target, partId, ref, configChoice, null,
                        partInstance.location(), partInstance.compatibility()
                    )!!
                Modifiable.ModifiableType.SHADE -> DataLayer.instance!!.shades().shade(
                    target,
                    partId, ref, configChoice, partInstance,
                    parent.surface()
                )!!
                else -> throw IllegalArgumentException("Unsupported part type $type")
            }
        }

    /**
     * partId is ignored, and a null configuration throws.
     */
    override fun createTheme(configuration: Configuration?, partId: Long?, configChoice: String): Theme? {
        return DataLayer.instance!!.themes().theme(configuration!!, null, configChoice)
    }

    override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>?) {
        // A null list counts as empty; this instance's accessoryOptions decide how much is filled.
        DataLayer.instance!!.accessories().fillWithMode(accessories.orEmpty(), catalog, accessoryOptions)
    }

    override fun fillConstructionData(catalog: Catalog, accessories: List<Accessory>?) {
        // Always CONSTRUCTION_ONLY, whatever options this instance holds.
        DataLayer.instance!!.accessories().fillWithMode(accessories.orEmpty(), catalog, LoadOptions.CONSTRUCTION_ONLY)
    }

    override fun fillShadesData(catalog: Catalog, shades: List<Shade>) {
        DataLayer.instance!!.shades().preload(shades, shadeOptions, shadesRequired)
    }

    /**
     * Both registration hooks do nothing, so added and removed parts are not tracked here.
     */
    override fun registerNewPart(parts: Map<Pair2<ModelType, Long>, BasePart<*>>?) {}

    override fun registerRemovedParts(parts: Map<Pair2<ModelType, Long>, BasePart<*>>?) {}

    override fun onConfigurationReady(configuration: Configuration?) {
        DataLayer.instance!!.configurationHandler().handle(configuration)
    }

    override fun onNonFatalError(error: Throwable?) {
        errorCallback(error)
    }

    override fun isPartAvailable(target: Configuration, partToDisplay: PartToDisplay): Boolean =
        with(partToDisplay) {
            val ref: String? = if (usesConfigChoice) null else partAsText
            val configChoice: String? = if (usesConfigChoice) partAsText else null
            when (type!!) {
                Modifiable.ModifiableType.ACCESSORY -> DataLayer.instance!!.provider.getSqlRegistry().accessories().run {
                    // Since ref and configChoice both come from partAsText, this fails only when
                    // partId and partAsText are both null.
                    require(partId != null || ref != null || configChoice != null) {
                        "Accessory should be identified at least by id, reference or config choice !"
                    }
                    getAssemblyLinksOrSubAssemblyLinks(partId, ref, configChoice, partInstance).use {
                        // Availability is the first column of the first row; no row counts as
                        // unavailable.
                        if (it.moveToNext()) it.getBoolean(0)
                        else false
                    }
                }
                Modifiable.ModifiableType.SHADE -> DataLayer.instance!!.provider.getSqlRegistry().shades().run {
                    require(partId != null || ref != null || configChoice != null) {
                        "Shade should be identified at least by id, reference or config choice !"
                    }
                    queryAvailability(partId, ref, configChoice, partInstance).use {
                        if (it.moveToNext()) it.getBoolean(0)
                        else false
                    }
                }
                else -> throw IllegalArgumentException("Unsupported part type $type")
            }
        }

    companion object {
        /**
         * Must be assigned before any holder is first read; each instance keeps the handler it was
         * built with, so later reassignment does not reach it.
         */
        lateinit var errorHandler: (Throwable?) -> Unit
        private val instanceHolder = lazy {
            DefaultConfigurationCreator(errorHandler)
        }

        private val shadesCreatorHolder = lazy {
            // Same options as the default instance, but with shadesRequired true.
            DefaultConfigurationCreator(
                errorHandler,
                LoadOptions.ALL,
                LoadOptions.ALL,
                true
            )
        }

        private val constructionCreatorHolder = lazy {
            DefaultConfigurationCreator(
                errorHandler,
                LoadOptions.NO_OPTIONS,
                LoadOptions.NO_OPTIONS
            )
        }

        /**
         * A public Lazy, so callers read .value to get an instance using NO_OPTIONS for both
         * accessories and shades.
         */
        val noOptionsCreatorHolder = lazy {
            DefaultConfigurationCreator(
                errorHandler,
                LoadOptions.NO_OPTIONS,
                LoadOptions.NO_OPTIONS
            )
        }

        /**
         * Built on first call, with ALL options and shadesRequired false.
         */
        fun getInstance(): DefaultConfigurationCreator = instanceHolder.value

    }
}
