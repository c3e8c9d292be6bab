/*
 * Loads stored furniture configurations from database cursors and rebuilds them with their
 * furniture, structure, themes, accessories and shades. It also builds fresh configurations and
 * generates variant configurations by combining accessories and shades. loadConfigurationById
 * reads the header row, then populateConfiguration fills the parts in a fixed order: furniture,
 * structure, assembly theme, accessories, then shades. buildConfiguration starts from a furniture,
 * and prepareConfigurations then bulk-loads the data of any batch of configurations. The inner
 * LoadRequest holds modes and reference filters that a setup lambda mutates. Its stream
 * recursively collects accessory variants, expands shade variants, prepares them in bulk and emits
 * them on the computation scheduler.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import app.data.db.DataLayer
import app.data.db.EntityTask
import app.catalog.tasks.PredefinedProjectData
import app.storage.repo.ConfigurationStore
import app.errors.CausedException
import app.configuration.bridge.DateFormats
import app.configuration.bridge.DefaultConfigurationCreator
import app.configuration.bridge.LoadOptions
import app.text.util.Pair2
import app.core.util.functions.Retriever
import com.talrerel.quadenix.core.utils.transform.Rotation
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.talrerel.quadenix.core.utils.transform.Translation
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.sql.SQLDataException
import java.text.ParseException
import kotlin.math.abs

/**
 * Parent id used for parts sitting directly on the structure. It keys the structure-level instance
 * state in buildConfiguration and is the parent of level-one accessory locations in
 * collectConfigurations.
 */
private const val NO_ITEM_ID = -1L

/**
 * Every lookup goes through the entity passed to EntityTask, so the loader itself keeps no state
 * between calls.
 */
class ConfigurationLoader(entity: DataLayer) : EntityTask(entity) {

    /**
     * Resolves the store through the provider's preferences on every call instead of keeping a
     * reference.
     */
    fun configurationDao(): ConfigurationStore = entity.provider.getPreferences().configuration()

    /**
     * Emits one configuration and completes. Because of cache(), the load runs once for the first
     * subscriber, and later subscribers replay the same value or error without reloading.
     */
    fun observeConfiguration(id: Long, information: ParametricInformation?): Flowable<Configuration> {
        return Flowable
            .create<Configuration>({ emitter ->
                try {
                    // If the subscriber has already cancelled, nothing is loaded and neither
                    // onNext nor onComplete is sent.
                    if (!emitter.isCancelled) {
                        val configuration = getConfiguration(id, information)
                        emitter.onNext(configuration)
                        emitter.onComplete()
                    }
                } catch (e: Exception) {
                    // Any Exception thrown while loading becomes an onError signal. With cache()
                    // in place, that error is replayed to every later subscriber.
                    emitter.onError(e)
                }
            }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .cache()
    }

    /**
     * Passes create=true and isExistingModular=true, so the id is looked up as a furniture item
     * through loadConfiguration. Default parts are created, and a modular furniture with a default
     * config id is read through ConfigurationConverter.
     */
    fun getConfiguration(configurationId: Long, parametricInformation: ParametricInformation?): Configuration = loadConfiguration(configurationId, parametricInformation, true, true)

    /**
     * Reads only the first row. Its column layout is: 1 furniture id, 2 predefined origin, 3
     * creation date, 4-6 translation, 7-10 rotation, 11 theme, 12 assembly theme, 13 variant, 14
     * parametric type, 15-19 parametric values. The cursor is closed by use. Returns null only
     * when populateConfiguration fails, and in that case the stored configuration is deleted.
     */
    fun loadConfigurationById(configurationId: Long): Configuration? {
        return configurationDao().loadConfiguration(configurationId).use { c ->
            try {
                // A missing row is an error, not a null result.
                if (!c.moveToNext()) {
                    throw SQLDataException("No configuration matching the id : $configurationId")
                }
                // A null furniture column becomes 0 here instead of failing early. The failure, if
                // any, surfaces in populateConfiguration.
                val furnitureId = c.getLongOrZero(1)
                val predefinedOriginId = c.getLongOrNull(2)
                // A date that cannot be parsed throws ParseException, which the outer catch turns
                // into SQLDataException.
                val configuration = Configuration(configurationId, DateFormats.parseDbDate(c.getStringOrEmpty(3)))
                // Null coordinate columns read as 0, so a row with no stored transform gets a zero
                // translation and zero rotation components.
                val transformations = Transformations(
                    Translation(c.getFloatOrZero(4), c.getFloatOrZero(5), c.getFloatOrZero(6)),
                    Rotation(c.getFloatOrZero(7), c.getFloatOrZero(8), c.getFloatOrZero(9), c.getFloatOrZero(10)))
                configuration.setTransformations(transformations)

                val themeId = c.getLongOrNull(11)
                val assemblyThemeId = c.getLongOrNull(12)
                val variantId = c.getLongOrNull(13)

                // Parametric information is built only when the type column is non-null. Otherwise
                // the configuration gets null.
                val informationType = c.getString(14)
                val parametricInformation = if (informationType != null) {
                    // Only CLASSIC and OPTISSIME are handled. Any other result of safeFromValue
                    // throws IllegalArgumentException.
                    val type = ParametricType.safeFromValue(informationType)
                    val optimumHeight = c.getIntegerOrNull(15)
                    val minimumShelfGap = c.getIntegerOrNull(16)
                    val rightOffset = c.getFloatOrNull(17)
                    val leftOffset = c.getFloatOrNull(18)
                    val height = c.getFloatOrNull(19)

                    when (type) {
                        ParametricType.CLASSIC -> {
                            // A classic configuration needs columns 15, 17, 18 and 19. A null in
                            // any of them throws NullPointerException through !!, and the shelf
                            // gap in column 16 is ignored.
                            ParametricInformation.optimumClassic(rightOffset!!, leftOffset!!, height!!, optimumHeight!!)
                        }
                        ParametricType.OPTISSIME -> {
                            // Same as the classic case, but the minimum shelf gap from column 16
                            // is also required to be non-null.
                            ParametricInformation.optimumOptissime(rightOffset!!, leftOffset!!, height!!, optimumHeight!!, minimumShelfGap!!)
                        }
                        else -> throw IllegalArgumentException("Unsupported parametric information type $type")
                    }
                } else {
                    null
                }
                configuration.setParametricInformation(parametricInformation)

                // Only ConfigurationLoadException is caught. Any other exception from populating
                // propagates to the caller.
                try {
                    populateConfiguration(configuration, furnitureId, predefinedOriginId, themeId, assemblyThemeId, variantId)
                } catch (e: ConfigurationLoadException) {
                    e.printStackTrace()
                    // Loading therefore has a side effect: a configuration whose furniture cannot
                    // be found is removed from the store before null is returned.
                    configurationDao().deleteConfiguration(configuration)
                    return null
                }
                configuration
            } catch (e: ParseException) {
                // Only date parsing failures are mapped here, which is why the message speaks of
                // the creation date.
                throw SQLDataException("Cannot retrieve the creation date for configuration $configurationId")
            }
        }
    }

    /**
     * Derives an id from the location and compatibility of a part that was stored without one.
     */
    fun computeId(locationParentId: Long, locationInternalReference: String?, locationLevel: Long?, compatibilityFurnitureSelectionId: Long, compatibilityTargetId: Long): Long {
        // Int arithmetic, so overflow wraps silently. Example: parentId 5, null reference, level 1
        // gives (5*31+0)*31+1 = 4806.
        val locationHash = (locationParentId.hashCode() * 31 + (locationInternalReference?.hashCode() ?: 0)) * 31 + (locationLevel?.hashCode() ?: 0)
        // The target id is truncated with toInt instead of hashed. Example: selection 2 and target
        // 3 give 2*31+3 = 65.
        val compatibilityHash = compatibilityFurnitureSelectionId.hashCode() * 31 + compatibilityTargetId.toInt()
        // Multiplying by 31L widens to Long, so this step cannot overflow. Both hashes fit in Int,
        // so abs always returns a non-negative value. Example: 4806*31+65 = 149051.
        return abs(locationHash * 31L + compatibilityHash)
    }

    /**
     * Only a missing furniture throws ConfigurationLoadException. A furniture without a structure
     * returns early, with no themes or parts loaded.
     */
    @Throws(ConfigurationLoadException::class)
    fun populateConfiguration(
        configuration: Configuration,
        furnitureId: Long,
        predefinedOriginId: Long?,
        themeId: Long?,
        assemblyThemeId: Long?,
        variantId: Long?
    ) {
        // The furniture and the origin are set before the null check. On failure, the
        // configuration object is left partially filled, but the caller discards it.
        configuration.setFurniture(entity.furnitures().findById(furnitureId))
        if (predefinedOriginId != null) {
            configuration.predefinedProjectOrigin = entity.furnitures().findById(predefinedOriginId)
        }
        // Checked after setFurniture because configuration.furniture() is what everything below
        // reads.
        if (configuration.furniture() == null) {
            throw ConfigurationLoadException("Cannot find furniture of configuration : ${configuration.id}")
        }
        // Passed through even when null, so a stored row without a variant clears any pending
        // variant.
        configuration.furniture().setPendingVariantId(variantId)
        // A furniture with no structure id ends loading here. The configuration then keeps only
        // its furniture, origin and variant.
        val structureId = configuration.furniture().structureId ?: return
        configuration.setStructure(entity.structures().structure(structureId))
        // The structure is filled against the configuration's catalog before themes and parts need
        // its targets.
        entity.structures().fill(listOf(configuration.structure()), configuration.requireCatalog())

        // Assembly theme
        var assemblyTheme: AssemblyTheme? = null
        // A stored assembly theme id is ignored when accessories are not configurable. The code
        // then falls through to the default theme below.
        val requestedAssemblyThemeId = if (assemblyThemeId != null && !configuration.furniture().accessoryConfig().isConfigurable) {
            null
        } else {
            assemblyThemeId
        }
        if (requestedAssemblyThemeId != null) {
            val assemblyThemeData = entity.assemblyThemeData()
            val assemblyId = configuration.furniture().assemblyId()
            // Without an assembly id, the stored theme is not looked up at all, and the default
            // applies.
            if (assemblyId != null) {
                // Only the first matching row is read. The last argument passes the catalog's
                // assembly theme sort order to the query.
                assemblyTheme = assemblyThemeData.dataLayer()
                    .selectThemes(requestedAssemblyThemeId, assemblyId, false, configuration.requireCatalog().sorting().assemblyThemes)
                    .use {
                        if (it.moveToNext()) assemblyThemeData.read(it, configuration, AssemblyTheme.AssemblyThemeTempData()) else null
                    }
            }
        }
        // The default is used whenever the stored theme is absent, unknown or ignored. If the
        // default is also null, no assembly theme is loaded.
        if (assemblyTheme == null) assemblyTheme = entity.assemblyThemeData().defaultTheme(configuration)
        if (assemblyTheme != null) configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme)

        // Accessories
        configurationDao().loadConfigurationById(configuration.id).use { c ->
            val accessories = mutableListOf<Accessory>()
            // Accessory row layout: 0 relationship, 1 accessory, 2 parent (furnitureId), 3 target
            // (focusId), 4 internal reference, 5 material ids, 6 insertion level, 7-9 translation,
            // 10-13 rotation.
            while (c.moveToNext()) {
                val relationshipId = c.getLongOrZero(0)
                val accessoryId = c.getLongOrZero(1)
                val furnitureId = c.getLongOrZero(2)
                val focusId = c.getLongOrZero(3)
                val internalReference = c.getString(4)
                val materialIds = c.getString(5)
                val insertion = c.getLongOrZero(6)
                // The assembly id is the same for every row. When it is null, each row is skipped,
                // and only an empty list reaches the bulk fill below.
                val furnitureSelectionId = configuration.furniture().assemblyId() ?: continue
                // Rows stored without a relationship id get one derived by computeId. Insertion is
                // used as the level and focusId as the target, so the same row always yields the
                // same id.
                val id = if (relationshipId == 0L) {
                    computeId(
                        furnitureId,
                        internalReference,
                        insertion,
                        furnitureSelectionId,
                        focusId)
                } else {
                    relationshipId
                }
                // findAccessory may return null, for example for an accessory it cannot resolve.
                // Such rows are dropped silently.
                val accessory = entity.accessories().findAccessory(
                    configuration,
                    accessoryId,
                    parentId = id,
                    location = PartInstance.PartLocation(
                        insertion,
                        furnitureId,
                        PartInstance.PartTarget.fromAsList(internalReference, materialIds)
                    ),
                    compatibility = PartInstance.PartCompatibility(furnitureSelectionId, focusId)
                )
                if (accessory != null) {
                    // Transformations are set only on accessories that were found. Null columns
                    // read as 0.
                    accessory.setTransformations(Transformations(
                        Translation(c.getFloatOrZero(7), c.getFloatOrZero(8), c.getFloatOrZero(9)),
                        Rotation(c.getFloatOrZero(10), c.getFloatOrZero(11), c.getFloatOrZero(12), c.getFloatOrZero(13))
                    ))
                    accessories.add(accessory)
                }
            }
            // Construction data is filled in one batch before sorting and placement.
            entity.accessories().fillConstructionData(accessories, configuration.requireCatalog())
            PartsUtils.sortAccessories(accessories)
            for (accessory in accessories) {
                // The parent is looked up at placement time. An accessory is kept only when a
                // modifiable with its parent id exists then and offers its target id as an
                // accessory location. This is why the preceding sort can decide which accessories
                // survive.
                val modifiable = configuration.modifiableForInstanceId(accessory.relationship().location().parentId, false)
                if (modifiable != null &&
                    modifiable.targets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES).containsKey(accessory.relationship().compatibility().targetId)) {
                    configuration.storeDisplayedPart(accessory)
                    // The assembly theme is applied to each accessory as it is displayed, so only
                    // accessories that pass the check are themed.
                    configuration.assemblyThemeInstance().applyPart(accessory)
                }
            }
            // After the stored accessories are placed, the default creator supplies any
            // accessories still missing.
            PartsUtils.missingAccessories(configuration, DefaultConfigurationCreator.getInstance()).forEach { configuration.storeDisplayedPart(it) }
        }

        // Shades
        if (configuration.furniture().shadeConfig().isConfigurable) {
            // Theme
            var theme: Theme? = null
            // A stored theme id is tried first. The lookup passes null as its third argument.
            if (themeId != null) {
                theme = entity.themes().theme(configuration, themeId, null)
            }
            // Falls back to the default theme when no id is stored or the lookup fails. If both
            // are null, no shade theme is loaded.
            if (theme == null) theme = entity.themes().defaultTheme(configuration)
            if (theme != null) configuration.themeInstance().loadAtInitialization(theme)

            // Shade row layout: 0 stored id, 1 relationship, 2 zone key (furnitureId), 3 material
            // ids, 4 parent (focusId), 5 opaque, 6 rotated, 7 rotation offset.
            configurationDao().observeConfiguration(configuration.id).use { c ->
                while (c.moveToNext()) {
                    val relationshipId = c.getLongOrZero(1)
                    var shade: Shade? = null
                    // A row with relationship 0 produces no shade and is skipped, as are rows
                    // whose parent or zone cannot be matched.
                    if (relationshipId != 0L) {
                        val focusId = c.getLongOrZero(4)
                        val modifiable = configuration.modifiableForInstanceId(focusId, false)
                        if (modifiable != null) {
                            val furnitureId = c.getLongOrZero(2)
                            val furnitureSelectionId = configuration.furniture().dressingId()
                            // The zone must be a shade target of the parent modifiable, and the
                            // furniture must have a dressing id.
                            if (modifiable.targets<Zone>(Modifiable.ModifiableType.SHADES).containsKey(furnitureId) && furnitureSelectionId != null) {
                                var id = c.getLongOrZero(0)
                                val level = modifiable.level()
                                // computeId gets a null internal reference here and the parent
                                // modifiable's level, unlike the accessory case, which passes the
                                // stored reference and insertion.
                                if (id == 0L) {
                                    id = computeId(
                                        focusId,
                                        null,
                                        level,
                                        furnitureSelectionId,
                                        furnitureId)
                                }
                                val instance = PartInstance.from(
                                    id,
                                    PartInstance.PartLocation(
                                        level,
                                        focusId,
                                        PartInstance.PartTarget.from(Zone.materialIdsFromString(c.getStringOrEmpty(3)))
                                    ),
                                    PartInstance.PartCompatibility(furnitureSelectionId, furnitureId)
                                )
                                // The shade is resolved from its relationship id, the built
                                // instance and the parent modifiable's surface. The two null
                                // arguments are passed as they stand.
                                shade = entity.shades().shade(
                                    configuration,
                                    relationshipId,
                                    null,
                                    null,
                                    instance,
                                    modifiable.surface())
                            }
                        }
                    }

                    if (shade != null) {
                        configuration.storeDisplayedPart(shade)
                        // Opacity and rotation are stored on the instance state of the shade's
                        // parent, not on the shade itself.
                        with(configuration.instanceState(shade.relationship().location().parentId)) {
                            setOpaque(c.getBoolean(5))
                            setRotated(c.getBoolean(6))
                        }
                        // A null column keeps the rotation offset null rather than 0.
                        shade.rotationOffset = c.getFloatOrNull(7)
                        configuration.themeInstance().applyPart(shade)
                    }
                }
            }
            // Same completion step as for accessories: zones still without a shade get defaults.
            PartsUtils.missingShades(configuration, DefaultConfigurationCreator.getInstance()).forEach { configuration.storeDisplayedPart(it) }
        }
    }

    /**
     * itemId is a furniture id. No theme retrievers are passed, so only default themes apply in
     * buildConfiguration.
     */
    fun loadConfiguration(itemId: Long, parametricInformation: ParametricInformation?, create: Boolean, isExistingModular: Boolean): Configuration {
        val furniture = entity.furnitures().findById(itemId)
        return buildConfiguration(furniture, null, parametricInformation, create, isExistingModular)
    }

    /**
     * create=false, so the structure comes back without default parts. LoadRequest builds its
     * accessory combinations on this empty baseline.
     */
    fun loadEmptyConfiguration(itemId: Long, isExistingModular: Boolean = true): Configuration {
        return loadConfiguration(itemId, null, false, isExistingModular)
    }

    /**
     * Three paths: a predefined project furniture, a modular furniture read from its default
     * config, or a structure-based furniture set up with default themes and optional default
     * parts. Throws CausedException when the furniture is null.
     */
    fun buildConfiguration(
        furniture: Furniture?,
        themeRetrievers: List<(Configuration) -> Theme?>?,
        parametricInformation: ParametricInformation?,
        create: Boolean,
        isExistingModular: Boolean): Configuration
    {
        if (furniture == null) {
            throw CausedException("Cannot find furniture")
        }
        val configuration = Configuration()
        configuration.setParametricInformation(parametricInformation)
        configuration.setFurniture(furniture)

        // A predefined project takes precedence. In that branch no structure, themes or parts are
        // set.
        val predefinedProjectId = configuration.furniture().predefinedProjectId
        if (predefinedProjectId != null) {
            // The `as` cast throws ClassCastException if the registered entry is not a
            // PredefinedProjectData.
            val predefinedProjectData = entity.get(DataLayer.DataType.PREDEFINED_PROJECT) as PredefinedProjectData
            // Only columns 0 (id) and 1 (reference) of the first row are read. No row leaves the
            // predefined project null.
            configuration.setPredefinedProject(predefinedProjectData.entity.provider.getSqlRegistry().predefinedProjects().selectPredefinedProject(predefinedProjectId).use {
                if (it.moveToNext()) {
                    PredefinedProject(PredefinedProject.PredefinedProjectTempData().apply {
                        id = it.getLongOrZero(0)
                        reference = it.getStringOrEmpty(1)
                    })
                } else {
                    null
                }
            })
        } else {
            val structureId = configuration.furniture().structureId
            if (structureId != null) {
                // Both conditions are needed. The freshly built configuration is discarded and the
                // converter's result is returned directly, so prepareConfigurations is not run on
                // this path.
                if (isExistingModular && furniture.defaultConfigId != null) {
                    // Wraps each plain lambda in a Retriever for the converter. A null list stays
                    // null.
                    val convertedRetrievers = themeRetrievers?.map { Retriever<Configuration, Theme>(it) }
                    return ConfigurationConverter.readConfigurationId(
                        furniture.defaultConfigId!!,
                        DefaultConfigurationCreator.getInstance(),
                        convertedRetrievers,
                        true
                    )
                }
                configuration.setStructure(entity.structures().structure(structureId))
                entity.structures().fill(listOf(configuration.structure()), configuration.requireCatalog())
                val structure = configuration.structure()
                // Applies the structure's shade opacity and rotation styles to the structure-level
                // instance state keyed by NO_ITEM_ID.
                PartsUtils.applyInstanceState(configuration.instanceState(NO_ITEM_ID), structure.shadeOpacityStyle(), structure.shadeRotationStyle())
                if (configuration.furniture().accessoryConfig().isConfigurable) {
                    // The default assembly theme is loaded only when accessories are configurable.
                    // A null default loads nothing.
                    entity.assemblyThemeData().defaultTheme(configuration)?.let {
                        configuration.assemblyThemeInstance().loadAtInitialization(it)
                    }
                }
                if (configuration.furniture().shadeConfig().isConfigurable) {
                    entity.themes().defaultTheme(configuration)?.let {
                        configuration.themeInstance().loadAtInitialization(it)
                    }
                    // Retrievers run after the default theme, in list order, and each non-null
                    // result is also loaded. Null results are skipped.
                    themeRetrievers?.map { retrieve -> retrieve(configuration) }
                        ?.filterNotNull()
                        ?.forEach { configuration.themeInstance().loadAtInitialization(it) }
                }
                if (create) {
                    // Default parts are created with the no-options creator and displayed only
                    // when create is true.
                    PartsUtils.defaultPartsOfEmptyConfiguration(configuration, DefaultConfigurationCreator.noOptionsCreatorHolder.value)
                        .forEach { configuration.storeDisplayedPart(it) }
                }
            }
        }
        // Runs on every path except the modular early return, so the bulk data is loaded before
        // the configuration is handed out.
        prepareConfigurations(listOf(configuration))
        return configuration
    }

    /**
     * Dispatches on part type. selfExceptions and the approximate matching flag apply only to
     * accessories, and applyEverywhere only to shades.
     */
    fun loadDefaultParts(originalConfig: Configuration, part: FurniturePart, applyEverywhere: Boolean?, selfExceptions: List<Long>): List<BasePart<*>> {
        return when (part) {
            is Accessory -> {
                PartsUtils.defaultPartsOnAccessoryLoad(
                    originalConfig,
                    DefaultConfigurationCreator.getInstance(),
                    part,
                    selfExceptions,
                    ModelConfiguration.isApproximativeAccessoryMatchingEnabled)
            }
            is Shade -> {
                PartsUtils.defaultPartsOnShadeLoad(
                    originalConfig,
                    DefaultConfigurationCreator.getInstance(),
                    part,
                    applyEverywhere)
            }
            else -> {
                // Any part that is neither an Accessory nor a Shade is rejected.
                throw IllegalArgumentException("Unsupported part type for default item loading : ${part.partType()}")
            }
        }
    }

    /**
     * Loads in bulk the data used by the given configurations and detaches the predefined projects
     * whose file cannot be accessed.
     */
    fun prepareConfigurations(configurations: Collection<Configuration>) {
        // One pass gathers every part, furniture, structure and project across all configurations,
        // so each kind is loaded in a single batch below.
        val accessories = arrayListOf<Accessory>()
        val shades = arrayListOf<Shade>()
        var mainCatalog: Catalog? = null
        val furnitures = arrayListOf<Furniture>()
        val structures = arrayListOf<Structure>()
        val predefinedProjects = arrayListOf<PredefinedProject>()
        // Maps each project id to every configuration using it, so a project whose file fails is
        // detached from all of them at once.
        val predefinedProjectParents = linkedMapOf<Long, MutableList<Configuration>>()
        // Set once two furnished configurations disagree on the catalog.
        var hasDifferentCatalogs = false
        for (c in configurations) {
            accessories.addAll(c.accessories().values)
            shades.addAll(c.shades().values)
            c.furniture()?.let { furnitures.add(it) }
            c.predefinedProjectOrigin?.let { furnitures.add(it) }
            c.predefinedProject()?.let {
                predefinedProjects.add(it)
                predefinedProjectParents.getOrPut(it.id()) { mutableListOf() }.add(c)
            }
            if (c.hasStructure()) structures.add(c.structure())
            // Comparisons stop as soon as a difference is found. Configurations without furniture
            // never take part.
            if (!hasDifferentCatalogs && c.hasFurniture()) {
                if (mainCatalog == null) {
                    mainCatalog = c.requireCatalog()
                } else if (mainCatalog.id != c.requireCatalog().id) {
                    hasDifferentCatalogs = true
                }
            }
        }
        // Uses the shared catalog only when every furnished configuration agrees. Example:
        // catalogs 3 and 3 keep catalog 3, while 3 and 7, or no furnished configuration, fall back
        // to getCatalog(false).
        if (hasDifferentCatalogs || mainCatalog == null) mainCatalog = entity.catalogs().getCatalog(false)
        // The two flag checks below read their flags from this option set.
        val load = LoadOptions.ALL
        // Origin furnitures were added to the same list, so they get details too.
        entity.furnitures().fillDetails(furnitures, load)
        // Requires the predefined project data to be registered.
        entity.get(DataLayer.DataType.PREDEFINED_PROJECT) as PredefinedProjectData
        val predefinedToMove = linkedSetOf<Long>()
        DataLayer.instance!!.store().cache(predefinedProjects)
        for (project in predefinedProjects) {
            try {
                // Any Throwable from the file lookup, including Errors, marks the project as
                // unavailable.
                Model.files().file(project.projectFile())
            } catch (e: Throwable) {
                predefinedToMove.add(project.id())
            }
        }
        // Only the projects that failed are removed, and only from the configurations that
        // referenced them.
        predefinedToMove.mapNotNull { predefinedProjectParents[it] }.flatten().forEach { c -> c.setPredefinedProject(null) }
        val structureData = entity.structures()
        val catalog = mainCatalog!!
        if (load.fillOther) {
            DataLayer.instance!!.store().cache(structures)
        }
        if (load.fillConstructionData) {
            // Structures are filled against the single catalog chosen above, even when
            // configurations come from several catalogs.
            structureData.fill(structures, catalog)
        }
        entity.accessories().fillWithMode(accessories, catalog, load)
        // Shades are preloaded with the same options. The third argument is passed as true.
        entity.shades().preload(shades, load, true)
    }

    fun handle(configuration: Configuration?) {
        // A null configuration is ignored.
        configuration?.let { prepareConfigurations(listOf(it)) }
    }

    fun creationDate(config: Configuration): Long {
        // Returns the time value of the stored creation date.
        return config.creationDate.time
    }

    /**
     * Thrown by populateConfiguration when a stored furniture cannot be found, and caught by
     * loadConfigurationById.
     */
    class ConfigurationLoadException(detailMessage: String) : Exception(detailMessage)

    /**
     * includeAccessories selects the baseline in stream and the accessory branch in
     * collectConfigurations. compatibleWithModular decides whether stream emits anything for
     * modular furniture.
     */
    enum class AccessoryMode(val includeAccessories: Boolean, val compatibleWithModular: Boolean) {
        /**
         * Stores the n-th accessory of every location on the n-th produced configuration.
         */
        ALL_LOCATIONS(includeAccessories = true, compatibleWithModular = false),

        /**
         * Produces one configuration per combination of the accessories available on each location.
         */
        COMBINATORICS(includeAccessories = true, compatibleWithModular = false),

        /**
         * Distributes accessories like [ALL_LOCATIONS] from a filtered list per location, and is
         * also allowed for modular furniture.
         */
        SIMPLEST(includeAccessories = true, compatibleWithModular = true),

        /**
         * Loads no accessory variants.
         */
        NONE(includeAccessories = false, compatibleWithModular = true),
    }

    /**
     * includeShades decides whether collectConfigurations expands shade variants.
     */
    enum class ShadeMode(val includeShades: Boolean) {
        /**
         * Produces configurations that take the shades of each zone one after the other.
         */
        SIMPLEST(includeShades = true),

        /**
         * Loads no shade variants.
         */
        NONE(includeShades = false),
    }

    /**
     * Inner class, so it reads the loader's entity and calls its loading methods. Its settings are
     * meant to be changed by the setup lambda passed to stream.
     */
    inner class LoadRequest internal constructor() {
        /**
         * Makes the setup lambda run only on the first stream call. Later calls reuse the
         * settings, even if a different lambda is passed.
         */
        private var loaded: Boolean = false

        /**
         * Passed to getConfiguration or loadEmptyConfiguration, both of which look it up as a
         * furniture item id.
         */
        var configurationId: Long = 0L
        var mode: AccessoryMode = AccessoryMode.NONE
        var useDefaultConfig: Boolean = true
        /**
         * Maximum accessory level: -1 means unlimited. It is compared with the current level, so 1
         * allows one level of accessories on the structure.
         */
        var limit: Long = -1L

        /**
         * An empty include list allows every reference. The exclude list always wins over it.
         */
        val includeReferences: MutableList<String> = arrayListOf()
        val excludeReferences: MutableList<String> = arrayListOf()

        var shadeMode: ShadeMode = ShadeMode.NONE
        val includeShadeReferences: MutableList<String> = arrayListOf()
        val excludeShadeReferences: MutableList<String> = arrayListOf()

        fun stream(load: LoadRequest.() -> Unit): Flowable<Configuration> {
            if (!loaded) {
                this.load()
                loaded = true
            }
            return Flowable.create<Configuration>({
                try {
                    // Without accessories and with the default config wanted, the full
                    // configuration including default parts is the only baseline. Otherwise the
                    // empty structure is used, so accessory combinations start from nothing.
                    val configuration = if (!mode.includeAccessories && useDefaultConfig) {
                        getConfiguration(configurationId, null)
                    } else {
                        this@ConfigurationLoader.loadEmptyConfiguration(configurationId)
                    }
                    // The baseline is loaded even if already cancelled. When there is no
                    // structure, or a modular furniture meets a non-modular mode, the stream
                    // completes without items.
                    if (!it.isCancelled && configuration.structure() != null
                        && (mode.compatibleWithModular || !configuration.furniture().isModular)) {
                        val configurations = arrayListOf<Configuration>()
                        // Starts at level 0 with create=false, so shade completion and expansion
                        // run once, at the end of the outermost call.
                        collectConfigurations(configurations, configuration, linkedMapOf(), linkedSetOf(), linkedMapOf(), create = false, difference = 0L)
                        // All variants are prepared in one batch before any is emitted.
                        this@ConfigurationLoader.prepareConfigurations(configurations)
                        for (variant in configurations) {
                            // Stops emitting on cancellation, but still calls onComplete.
                            if (it.isCancelled) break
                            it.onNext(variant)
                        }
                    }
                    it.onComplete()
                } catch (e: Exception) {
                    it.onError(e)
                }
            }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
        }

        /**
         * Stores the accessories of the given combinations on the configuration and calls [next]
         * with the following level once a set of accessories has been placed.
         */
        fun distributeAccessories(
            configuration: Configuration,
            level: Long,
            combinations: List<Pair2<AssemblyLocation, MutableList<Accessory>>>,
            usedLocations: MutableMap<AssemblyLocation, Accessory>,
            index: Int,
            next: (Long) -> Unit) {
            // Each branch calls next(level + 1) once per finished placement. The caller snapshots
            // the configuration in that callback.
            when (mode) {
                // Round i stores the i-th accessory of every location that has one, then calls
                // next. Example: A [a0,a1,a2], B [b0]: round 0 stores a0 and b0, round 1 a1, round
                // 2 a2, and round 3 stores nothing, which ends the loop. Nothing is removed
                // between rounds.
                AccessoryMode.ALL_LOCATIONS, AccessoryMode.SIMPLEST -> {
                    var i = 0
                    var hasAccessories = true
                    while (hasAccessories) {
                        hasAccessories = false
                        for (combination in combinations) {
                            val accessories = combination.second
                            if (accessories.size > i) {
                                configuration.storeDisplayedPart(accessories[i])
                                hasAccessories = true
                            }
                        }
                        if (hasAccessories) {
                            next(level + 1L)
                        }
                        i++
                    }
                }
                // Depth-first over locations by index, branching on every accessory of each one.
                // Example: A [a0,a1], B [b0,b1] calls next four times: (a0,b0), (a0,b1), (a1,b0),
                // (a1,b1).
                AccessoryMode.COMBINATORICS -> {
                    val combination = combinations[index]
                    val accessoryLocation = combination.first
                    val accessories = combination.second

                    // Lists from collectConfigurations are never empty. An empty one would end
                    // this branch without calling next.
                    if (accessories.isNotEmpty()) {
                        // For an auto-apply location, the accessory already chosen at an earlier
                        // location with compatible tags is reused if this location offers the same
                        // id. That location then does not branch.
                        val firstUsed = if (accessoryLocation.autoApplyEverywhere()) {
                            usedLocations.keys.firstOrNull { it.tags().isCompatibleWith(accessoryLocation.tags()) }?.let { usedLocations[it] }?.let {
                                accessories.firstOrNull { a -> a.id() == it.id() }
                            }
                        } else {
                            null
                        }
                        val triggerNext = {
                            if (combinations.size > index + 1) {
                                distributeAccessories(configuration, level, combinations, usedLocations, index + 1, next)
                            } else {
                                next(level + 1L)
                            }
                        }
                        if (firstUsed != null) {
                            configuration.storeDisplayedPart(firstUsed)
                            triggerNext()
                        } else {
                            for (accessory in accessories) {
                                configuration.storeDisplayedPart(accessory)
                                // The choice is recorded only for the duration of its subtree and
                                // removed afterwards, so sibling branches do not inherit it.
                                if (accessoryLocation.autoApplyEverywhere()) usedLocations[accessoryLocation] = accessory
                                triggerNext()
                                usedLocations.remove(accessoryLocation)
                            }
                        }
                    }
                }
                // Unreachable from collectConfigurations, because NONE has includeAccessories
                // false.
                AccessoryMode.NONE -> throw IllegalStateException("Trying to include accessories in a mode that does not support it.")
            }
        }

        fun collectConfigurations(
            configurations: MutableList<Configuration>,
            baseline: Configuration,
            combinations: MutableMap<PartInstance, Pair2<AssemblyLocation, MutableList<Accessory>>>,
            used: MutableSet<Long>,
            usedLocations: MutableMap<AssemblyLocation, Accessory>,
            create: Boolean,
            difference: Long) {
            // difference is the current level. Example: limit 1: the top call at 0 expands, and
            // the nested call at 1 goes to the else branch and snapshots. A negative limit never
            // stops.
            if (limit < 0 || difference < limit) {
                if (mode.includeAccessories) {
                    val distinctCombinations = arrayListOf<Pair2<AssemblyLocation, MutableList<Accessory>>>()
                    val compatibilityId = baseline.furniture().assemblyId()
                    if (compatibilityId != null) {
                        val locations: (AssemblyLocation, Long) -> Unit = { accessoryLocation, parentId ->
                            val location = PartInstance.PartLocation(difference + 1L, parentId, PartInstance.PartTarget.fromAsList(accessoryLocation.internalId(), null))
                            val compatibility = PartInstance.PartCompatibility(compatibilityId, accessoryLocation.id())
                            val instance = PartInstance.from(null, location, compatibility)
                            val accessories = combinations.getOrPut(instance) {
                                // getOrPut keys the list by PartInstance, so listAccessories runs
                                // once per location even across recursive calls. The cached list
                                // is filtered by the include and exclude references.
                                Pair2(accessoryLocation, filterAccessories(entity.accessories().listAccessories(baseline, instance.location(), instance.compatibility(), LoadOptions.CONSTRUCTION_ONLY)).toMutableList())
                            }
                            if (mode == AccessoryMode.SIMPLEST) {
                                // SIMPLEST drops accessories whose reference equals the location's
                                // internal id. Repeating this on the cached list removes nothing
                                // more.
                                accessories.second.removeIf { it.internalReference() == accessoryLocation.internalId() }
                                used.addAll(accessories.second.map { it.id() })
                            }
                            if (accessories.second.isNotEmpty()) distinctCombinations.add(accessories)
                        }
                        // Level 0 takes the structure's accessory targets with parent NO_ITEM_ID.
                        // Deeper levels take targets of accessories placed at that level, with the
                        // accessory's relationship id as parent.
                        if (difference == 0L) {
                            for (target in baseline.structure().allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                                locations(target, NO_ITEM_ID)
                            }
                        } else {
                            for (accessory in baseline.accessories().values) {
                                if (accessory.relationship().location().level == difference) {
                                    for (target in accessory.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                                        locations(target, accessory.relationship().id())
                                    }
                                }
                            }
                        }
                    }
                    // When no location offers anything, a snapshot of the current baseline is the
                    // variant.
                    if (distinctCombinations.isEmpty()) {
                        configurations.add(baseline.copy())
                    } else {
                        // Nested calls pass create=true, so only the outermost call fills and
                        // expands shades.
                        distributeAccessories(baseline, difference, distinctCombinations, usedLocations, 0) { next ->
                            collectConfigurations(configurations, baseline, combinations, used, usedLocations, create = true, difference = next)
                        }
                    }
                } else {
                    configurations.add(baseline.copy())
                }
            } else {
                // Limit reached: the snapshot is completed with the default accessories still
                // missing, when useDefaultConfig is set.
                val configuration = baseline.copy()
                if (useDefaultConfig) {
                    PartsUtils.missingAccessories(baseline, DefaultConfigurationCreator.getInstance()).forEach { configuration.storeDisplayedPart(it) }
                }
                configurations.add(configuration)
            }

            // Fill missing shades
            if (!create) {
                // Runs once, over the whole list, including variants added by nested calls.
                for (configuration in configurations) {
                    PartsUtils.missingShades(configuration, DefaultConfigurationCreator.noOptionsCreatorHolder.value).forEach {
                        configuration.storeDisplayedPart(it)
                    }
                }
                // Expands with create=false, so the shade search loads nothing beyond the matches.
                if (shadeMode.includeShades) expandShadeVariants(configurations, false)
            }
        }

        /**
         * Replaces each configuration by the variants obtained by applying the compatible shades of
         * every zone, one shade per zone and variant.
         */
        fun expandShadeVariants(configurations: MutableList<Configuration>, create: Boolean) {
            // Each configuration is replaced by its shade variants, or kept as it is when it has
            // no dressing id or no zone yields a shade.
            val iterator = configurations.iterator()
            val collected = arrayListOf<Configuration>()
            while (iterator.hasNext()) {
                val configuration = iterator.next()
                val dressingId = configuration.furniture().dressingId()
                if (dressingId == null) {
                    collected.add(configuration)
                    continue
                }
                val shadeCombinations = mutableMapOf<Pair2<Zone, List<Modifiable>>, MutableList<Shade>>()
                // The structure and every accessory are grouped by shade zone, so a zone shared by
                // several modifiables gets one shade list.
                val modifiables = mutableListOf<Modifiable>(configuration.structure())
                modifiables.addAll(configuration.accessories().values)
                val locations = HashMap<Zone, MutableList<Modifiable>>()
                for (modifiable in modifiables) {
                    for (zone in modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                        locations.getOrPut(zone) { mutableListOf() }.add(modifiable)
                    }
                }
                for ((zone, zoneModifiables) in locations) {
                    // Searches at level 0 under parent -1 with the zone's material ids and the
                    // dressing compatibility. The results are filtered like filterAccessories,
                    // using the shade reference lists.
                    val shades = entity.shades().search(
                        configuration,
                        ShadeSearch.ShadeSearchOutput.empty(),
                        PartInstance.from(
                            null,
                            PartInstance.PartLocation(0L, -1L, PartInstance.PartTarget.from(zone.materialIds())),
                            PartInstance.PartCompatibility(dressingId, zone.id())
                        ),
                        null,
                        if (create) LoadOptions.NO_OPTIONS else LoadOptions.NOTHING
                    ).filter { shade ->
                        !((includeShadeReferences.isNotEmpty() && !includeShadeReferences.contains(shade.internalReference()))
                            || excludeShadeReferences.contains(shade.internalReference()))
                    }
                    // Zones with no remaining shade are left out, so they keep whatever shades the
                    // configuration already had.
                    if (shades.isNotEmpty()) {
                        shadeCombinations[Pair2(zone, zoneModifiables)] = shades.toMutableList()
                    }
                }
                if (shadeCombinations.isEmpty()) {
                    collected.add(configuration)
                } else {
                    while (shadeCombinations.isNotEmpty()) {
                        // Every variant copies the original configuration, so one variant does not
                        // carry shades placed in another.
                        val expanded = configuration.copy()
                        val combinationIterator = shadeCombinations.iterator()
                        while (combinationIterator.hasNext()) {
                            val entry = combinationIterator.next()
                            val location = entry.key.first
                            val locationModifiables = entry.key.second
                            val shades = entry.value

                            if (shades.isNotEmpty()) {
                                // Consumes the copies made above. The number of variants equals
                                // the longest list. Example: zone X [s1,s2,s3], zone Y [t1] gives
                                // s1+t1, then s2, then s3.
                                val shade = shades.removeAt(0)
                                for (modifiable in locationModifiables) {
                                    // The same shade is copied onto every modifiable that shares
                                    // the zone, each copy with that modifiable's level and parent
                                    // id.
                                    expanded.storeDisplayedPart(
                                        shade.copy(PartInstance.from(
                                            null,
                                            PartInstance.PartLocation(modifiable.level(), modifiable.idAsParent(), PartInstance.PartTarget.from(location.materialIds())),
                                            PartInstance.PartCompatibility(dressingId, location.id())
                                        ))
                                    )
                                }
                            }
                            // An exhausted zone leaves the map, which ends the outer loop once
                            // every zone is used up.
                            if (shades.isEmpty()) combinationIterator.remove()
                        }
                        collected.add(expanded)
                    }
                }
            }
            // The list is replaced in place, with variants in input order.
            configurations.clear()
            configurations.addAll(collected)
        }

        fun filterAccessories(accessories: Collection<Accessory>): List<Accessory> {
            // Example: include [A], exclude [B] keeps only A. Include empty, exclude [B] keeps
            // everything except B.
            return accessories.filter {
                !((includeReferences.isNotEmpty() && !includeReferences.contains(it.internalReference()))
                    || excludeReferences.contains(it.internalReference()))
            }
        }

        // For ScriptController: the script runner's options and loads, on the settings above.

        /** Whether each configuration also comes in every shade of its zones ([shadeMode]). */
        var plusShades: Boolean
            get() = shadeMode.includeShades
            set(value) {
                // Only two modes exist, so true means SIMPLEST and false means NONE.
                shadeMode = if (value) ShadeMode.SIMPLEST else ShadeMode.NONE
            }

        /** Whether accessories are combined on two levels (accessories of accessories), not one. */
        var plusLevel2Accessories: Boolean
            get() = limit < 0 || limit >= 2
            set(value) {
                // The getter is also true for an unlimited -1. Setting false caps the depth at 1,
                // and setting true at 2, which removes any unlimited depth.
                limit = if (value) 2L else 1L
            }

        /**
         * Every possibility of the furniture set by [setup]: its accessories combined, on one level
         * unless [setup] asks for [plusLevel2Accessories].
         */
        fun load(setup: (LoadRequest) -> Unit): Flowable<Configuration> = stream {
            // Set before setup, so setup can still raise the limit through plusLevel2Accessories.
            // Because stream runs its lambda once, later calls keep the first settings.
            mode = AccessoryMode.COMBINATORICS
            limit = 1L
            setup(this)
        }

        /** Each accessory of the furniture set by [setup], shown once on its empty structure. */
        fun loadAccessories(setup: (LoadRequest) -> Unit): Flowable<Configuration> = stream {
            // The limit is left as it stands, -1 (unlimited) unless setup or an earlier call
            // changed it.
            mode = AccessoryMode.ALL_LOCATIONS
            setup(this)
        }

        // For AccessoryConfigurationPipeline and AccessoryConfigurationMapper: the loader that
        // makes this request, and its shade variants under the name they call.
        val configurationLoader: ConfigurationLoader
            get() = this@ConfigurationLoader

        /** Replaces [configurations] in place by their shade variants ([expandShadeVariants]). */
        fun loadShades(configurations: MutableList<Configuration>, create: Boolean) =
            expandShadeVariants(configurations, create)
    }
}
