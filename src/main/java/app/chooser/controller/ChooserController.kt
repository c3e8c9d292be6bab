/*
 * Serves the part chooser for shades, accessories and themes. It reads configurations from the
 * host's project state, builds RxJava pipelines that load sections, parts, prices and counts, and
 * writes the user's choices back through the host. Most entry points run inside withHost, and a
 * null result falls back to an empty, error or zero value. setAppController attaches one host to
 * both this controller and its preloader, and release clears both. Sections are matched to groups
 * by item id, and shade category ids gathered per section are turned into category trees that
 * normalizeCategories collapses.
 */
package app.chooser.controller

import app.configurator.presenter.ConfigOpenRequest
import app.chooser.controller.PartChooser.*
import app.analytics2.Analytics
import app.analytics2.AppController
import app.settings.AppSettings.FlagKey as FeatureFlag
import app.ui.selection.PoiClickHandler.AddMode
import com.talrerel.quadenix.core.database.Database
import com.talrerel.quadenix.core.database.cache.TagCache
import com.talrerel.quadenix.core.database.cache.registry.CacheRegistry
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemString
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.ServerTag
import com.talrerel.quadenix.core.model.objects.server.ServerTag.ServerTags
import com.talrerel.quadenix.core.model.objects.server.ServerTagBase
import com.talrerel.quadenix.core.model.objects.server.ServerTagBase.ServerTagType
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.utils.ArrayUtils
import com.talrerel.quadenix.core.utils.DataPair
import app.chooser.controller.managers.ShadesRotateAction
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Preloading and accessory shade info are handed to the preloader, which is kept on the same host
 * reference as this controller.
 */
class ChooserController(val preloader: ChooserPreloaderImpl) : ControllerHolder(), PartChooser, ChooserPreloadProvider, ControllerBinding {

    /**
     * The preloader gets the same host, so both read one project state until release clears the
     * two references together.
     */
    override fun setAppController(controller: ConfiguratorHost) {
        this.controller = controller
        preloader.controller = controller
    }

    override fun release() {
        controller = null
        preloader.controller = null
    }

    // region ChooserPreloadProvider

    override fun preloadFor(target: ConfigOpenRequest): ChooserParams? {
        return preloader.preloadFor(target)
    }

    override fun themesPreload(): ChooserParams {
        // Throws until the preloader is attached to a host.
        return preloader.themesPreload()
    }

    /**
     * Needs no host. It returns one placeholder section with item id 0 and no instances under the
     * THEMES tab, and passes the selection through unchanged. The title is that section's name,
     * because singleOrNull finds exactly one element.
     */
    override fun observeConfigurations(info: ChooserSelection): Maybe<ChooserConfiguration> {
        val sections = mutableListOf(ChooserEntry(0L, mutableListOf(), "", null, ModelConfiguration.isThemeSearchEnabled, false, false))
        return Maybe.just(
            ChooserConfiguration(
                ChooserTab.THEMES,
                sections,
                sections.singleOrNull()?.name,
                info
            )
        )
    }

    /**
     * Builds the accessories chooser for one configuration. A missing configuration or assembly id
     * gives Maybe.empty(). Otherwise the selected item's accessory targets are streamed through
     * AssemblyLocationsSource and collected into one list that AccessoryChooserMapper turns into a
     * ChooserConfiguration.
     */
    override fun observeChooser(info: ChooserSelection): Maybe<ChooserConfiguration> {
        return withHost {
            val configuration = it.projectState.currentState.findConfiguration(info.configurationId)
                ?: return@withHost null
            val assemblyId = configuration.furniture().assemblyId() ?: return@withHost null
            val targetTypeIndex = info.targetType.ordinal
            // Only the first and third constants of the target type enum pass. Any other value
            // throws straight to the caller instead of giving an empty Maybe.
            if (targetTypeIndex != 0 && targetTypeIndex != 2) {
                throw IllegalArgumentException("Unsuported target type : ${info.targetType}")
            }
            val locations = ArrayList<BaseTarget>()
            // The selected item must be Modifiable, or the cast throws. The compatibilities are
            // spread as a vararg of strings to limit the targets that are returned.
            locations.addAll(
                (info.selectedItem as Modifiable).overridableTargets(
                    Modifiable.ModifiableType.ACCESSORIES,
                    *ArrayUtils.toStringArray(info.targetCompatibilities)
                )
            )
            // Both the full list and the filtered list go to the source, so it can tell every
            // location apart from the ones that remain after targetFilteredLocations.
            val filteredLocations = AssemblyLocation.filterOverridableTargets(locations, info.targetFilteredLocations)
            // BUFFER lets the source emit without waiting for demand. toList then holds back the
            // mapper until every location has been emitted.
            Flowable.create(AssemblyLocationsSource(this, locations, filteredLocations, assemblyId, configuration, info), BackpressureStrategy.BUFFER)
                .toList()
                .map(AccessoryChooserMapper(this, info))
                .toMaybe()
        } ?: Maybe.empty()
    }

    /**
     * Shade counterpart of observeChooser. A missing configuration or dressing id gives
     * Maybe.empty(), and the zones of the selected item are streamed through ZoneShadesSource and
     * mapped by ShadeChooserMapper.
     */
    override fun observeTarget(info: ChooserSelection): Maybe<ChooserConfiguration> {
        return withHost {
            val configuration = it.projectState.currentState.findConfiguration(info.configurationId)
                ?: return@withHost null
            val dressingId = configuration.furniture().dressingId() ?: return@withHost null
            val targetTypeIndex = info.targetType.ordinal
            if (targetTypeIndex != 0 && targetTypeIndex != 2) {
                throw IllegalArgumentException("Cannot load shades for the given target : ${info.targetType}")
            }
            // Compatibilities narrow the zones only in SHADE add mode. Every other mode passes no
            // compatibility strings to overridableTargets.
            val targetsToUse = if (info.mode == AddMode.SHADE) {
                ArrayUtils.toStringArray(info.targetCompatibilities)
            } else {
                emptyArray()
            }
            val zones = ArrayList<BaseTarget>()
            zones.addAll((info.selectedItem as Modifiable).overridableTargets(Modifiable.ModifiableType.SHADES, *targetsToUse))
            val filteredZones = Zone.filterOverridableTargets(zones, info.targetFilteredLocations)
            // This is null when the selected item has no parent location, and it is handed to the
            // mapper as it is.
            val zonesGuidance = (info.selectedItem as Modifiable).parentLocation()?.zonesGuidance()
            Flowable.create(ZoneShadesSource(this, zones, filteredZones, dressingId, configuration, info), BackpressureStrategy.BUFFER)
                .toList()
                .map(ShadeChooserMapper(this, zonesGuidance, info))
                .toMaybe()
        } ?: Maybe.empty()
    }

    /**
     * Applies the item to every configuration in the selection, and selection ids that cannot be
     * found are dropped. With more than one configuration, applyDefault is forced to true. With
     * one, the caller's value, which may be null, passes through.
     */
    override fun setItemSelected(item: PartChooserItem, chooserConfiguration: ChooserConfiguration, selected: Boolean?) {
        withHost { controller ->
            val configurations = chooserConfiguration.selection.ids.mapNotNull { controller.projectState.currentState.findConfiguration(it) }
            val applyDefault = if (configurations.size > 1) true else selected
            configurations.forEach {
                when (item.type()) {
                    PartChooserItemType.PART_ITEM -> {
                        val part = item.part()
                        // A part item must already belong to a configuration, because the
                        // double-bang throws otherwise. Its instance id tells which configuration
                        // the chooser was opened on.
                        val instanceId = part.configuration()!!.instanceId()
                        val type = when (part.partType()) {
                            ModelType.accessory -> Modifiable.ModifiableType.ACCESSORIES
                            ModelType.shade -> Modifiable.ModifiableType.SHADES
                            else -> throw IllegalArgumentException("Unsupported part type ${part.partType()}")
                        }
                        // Example: selection ids [5, 7] and a part configured on 5. Configuration
                        // 5 reuses the item, while 7 gets a copy bound to its own matching target.
                        val copied = if (instanceId == it.instanceId()) {
                            item
                        } else {
                            val instance = part.relationship()
                            // The ids differ here, so findOverrideInstance searches this
                            // configuration's modifiables for a target with the same target id. If
                            // none matches, the whole call throws.
                            val target = findOverrideInstance(instanceId, it, type, instance)
                            // The copy drops runtime info, points at the other configuration's
                            // target and is linked to that configuration. It keeps the original
                            // section number.
                            val copied = item.part().copyWithoutRuntimeInfo(target)
                            copied.linkTo(it)
                            PartChooserItem(item.sectionNumber(), copied)
                        }
                        // The original item goes in as oldItem, because applyItem branches on its
                        // type while it applies the copy.
                        applyItem(controller, item, copied, it, applyDefault, chooserConfiguration)
                    }

                    PartChooserItemType.THEME_ITEM -> {
                        applyItem(controller, item, PartChooserItem(item.theme()), it, applyDefault, chooserConfiguration)
                    }

                    else -> throw IllegalArgumentException("Unsupported item type ${item.type()}")
                }
            }
        }
    }

    /**
     * The item is ignored. Only the host's model selection is cleared.
     */
    override fun selectItem(item: PartChooserItem) {
        withHost { it.projectState.modelSelection.clear() }
    }

    /**
     * Records the choice in analytics, applies the part to the configuration and reports it to the
     * host through addItem. For accessories, the other instances in the chooser sections are also
     * reported as alternatives and exclusions. For shades and themes, both lists stay empty.
     */
    private fun applyItem(
        controller: ConfiguratorHost,
        oldItem: PartChooserItem,
        item: PartChooserItem,
        configuration: Configuration,
        applyDefault: Boolean?,
        chooserConfiguration: ChooserConfiguration
    ) {
        var newApplyResult = DataPair<List<Long>, List<PartInstance>>(emptyList(), emptyList())
        Analytics.trackPartChosen(configuration.furniture(), item)
        // The branch follows oldItem's type. In setItemSelected, both items are always built as
        // the same kind, part or theme.
        when (oldItem.type()) {
            PartChooserItemType.PART_ITEM -> {
                when (item.part().partType()) {
                    ModelType.shade -> {
                        // Shades go to the configuration's theme instance, with no alternatives
                        // gathered.
                        configuration.themeInstance().applyPart(item.part())
                    }

                    ModelType.accessory -> {
                        // Accessories go to the assembly theme instance. The returned flag decides
                        // whether the accessory targets of the other instances are cleared.
                        val clearCurrent = configuration.assemblyThemeInstance().applyPart(item.part())
                        val alternatives = mutableListOf<Long>()
                        val excludedInstances = mutableListOf<PartInstance>()
                        // Example: the sections hold instances A, B and C, and the chosen part
                        // sits on B. The alternatives become [A's target id, C's target id] and
                        // the exclusions [A, C], and A and C are cleared only when applyPart
                        // returned true.
                        chooserConfiguration.items.forEach { entry ->
                            entry.instances.filterNotNull().forEach { instance ->
                                if (item.part().relationship() != instance) {
                                    if (clearCurrent) {
                                        configuration.assemblyThemeInstance()
                                            .clearTarget(Modifiable.ModifiableType.ACCESSORIES, instance)
                                    }
                                    alternatives.add(instance.compatibility().targetId)
                                    excludedInstances.add(instance)
                                }
                            }
                        }
                        newApplyResult = DataPair(alternatives, excludedInstances)
                    }

                    else -> throw IllegalArgumentException("Unsupported part type ${item.part().partType()}")
                }
                controller.addItem(configuration.instanceId(), item, newApplyResult.first, newApplyResult.second, applyDefault)
            }

            PartChooserItemType.THEME_ITEM -> controller.addItem(configuration.instanceId(), item, newApplyResult.first, newApplyResult.second, applyDefault)

            else -> throw IllegalArgumentException("Unsupported item type ${item.type()}")
        }
    }

    /**
     * Acts only on the SHADES tab. It does nothing without an entry on the group. For each
     * instance in the entry and each selected configuration, it either rotates shades on a zone or
     * flips the rotation flag of the parent instance, then posts a ShadesRotateAction and notifies
     * the project.
     */
    override fun setGroupSelected(group: ChooserGroup, selected: Boolean, withAll: Boolean?) {
        if (group.configuration.type != ChooserTab.SHADES) {
            return
        }
        withHost { controller ->
            val groupSection = group.entry ?: return@withHost null
            val selection = group.configuration.selection
            val targetConfigurationId = selection.configurationId
            val configurations = selection.ids.mapNotNull { controller.projectState.currentState.findConfiguration(it) }
            val project = controller.projectState
            // Instances × configurations: 2 instances and 3 selected configurations give up to 6
            // rotation posts and notifications.
            groupSection.instances.filterNotNull().forEach { instance ->
                configurations.forEach configurationLoop@{ configuration ->
                    val target = findOverrideInstance(targetConfigurationId, configuration, Modifiable.ModifiableType.SHADES, instance)
                    // The configuration is re-read through getConfiguration(…, true). A null
                    // result skips only this configuration, not the rest of the loop.
                    val rotatedConfiguration = project.currentState.project.getConfiguration(configuration.instanceId(), true)
                        ?: return@configurationLoop
                    // The parent id of the resolved target names the modifiable that carries the
                    // shade, both for rotation and for the instance state.
                    val parentId = target.location().parentId
                    if (groupSection.visible) {
                        // Rotate the shades placed on the target zone
                        val modifiable = rotatedConfiguration.modifiableForInstanceId(parentId, false)
                        val accessory = modifiable as? Accessory
                        val targetId = target.compatibility().targetId
                        val zone = modifiable?.targets<Zone>(Modifiable.ModifiableType.SHADES)?.get(targetId) as Zone?
                        val route = rotatedConfiguration.shadeOnParentAndZone(parentId, targetId)
                        val shadesToRotate = mutableListOf<Shade>()
                        // Nothing is rotated unless the parent modifiable, its zone for this
                        // target id and the shade on that parent and zone all exist.
                        if (modifiable != null && zone != null && route != null) {
                            // An explicit withAll wins. When it is null, the zone's
                            // autoApplyEverywhere decides. The wide branch takes every shade in
                            // the configuration on this target id, from any parent.
                            if (withAll ?: zone.autoApplyEverywhere()) {
                                shadesToRotate.addAll(rotatedConfiguration.shades().values.filter { it.relationship().compatibility().targetId == targetId })
                            } else {
                                shadesToRotate.add(route)
                            }
                            if (shadesToRotate.isNotEmpty()) {
                                // Example: base 350 and increment 15. Unselected gives (350+15) %
                                // 360 = 5, and selected with base 10 gives -5. Kotlin's % keeps
                                // the sign of the dividend, so the result stays between -360 and
                                // 360 exclusive.
                                val base = route.rotationOffset ?: 0f
                                val offset = zone.rotationIncrement(rotatedConfiguration, accessory) ?: 0f
                                val rotation = (base + if (selected) -offset else offset) % 360f
                                // Going through the Float's string form before rounding to 2
                                // decimals half-even turns, for example, 33.333332 into 33.33. The
                                // rounded value is written to every chosen shade, so they all end
                                // up with the same offset, derived from the route shade.
                                val simplifiedRotation = BigDecimal(rotation.toString()).setScale(2, RoundingMode.HALF_EVEN).toFloat()
                                shadesToRotate.forEach { it.rotationOffset = simplifiedRotation }
                                // Every 3D target name of the zone is paired with each rotated
                                // shade's parent id. 2 names and 3 shades give 6 pairs in one
                                // action.
                                val rotatedParts = target.location().targetsFor3D.flatMap { t ->
                                    shadesToRotate.map { DataPair(t, it.relationship().location().parentId) }
                                }
                                controller.modelState.post(ShadesRotateAction(controller.modelState, rotatedConfiguration.instanceId(), rotatedParts))
                                project.notifyConfigurationChanged(rotatedConfiguration)
                            }
                        }
                    } else {
                        // Toggle the rotation of the whole instance
                        val state = rotatedConfiguration.instanceState(parentId)
                        state.isRotated = !state.isRotated
                        controller.modelState.post(ShadesRotateAction(controller.modelState, rotatedConfiguration.instanceId(), listOf(DataPair<String?, Long>(null, parentId))))
                        project.notifyConfigurationChanged(rotatedConfiguration)
                    }
                }
            }
            // This is what withHost returns, and setGroupSelected does not use it.
            groupSection
        }
    }

    /**
     * Only accessory parts are removed, through the interface store and keyed by their
     * configuration's instance id. withHost only gates the call, and other item kinds are ignored.
     */
    override fun removeItem(item: PartChooserItem) {
        withHost {
            if (item.type() == PartChooserItemType.PART_ITEM && item.part().partType() == ModelType.accessory) {
                val part = item.part() as Accessory
                AppController.getInterfaceStore().removePart(part.configuration()!!.instanceId(), part, false)
            }
        }
    }

    // endregion

    // region Shades Flow Entry Points

    override fun loadThemeId(chooserConfiguration: ChooserConfiguration): Single<Long> {
        // Counts themes for the project's first configuration under the simplified shade search.
        // An empty project also ends in the "Controller not available" error.
        return withHost {
            val configurations = it.projectState.currentState.project.allConfigurations()
            if (configurations.isEmpty()) {
                return@withHost null
            }
            val shadeSearch = it.projectState.getShadeSearch(chooserConfiguration.selection).simplifiedOutput()
            DataLayer.instance!!.themes().countThemes(configurations[0], shadeSearch)
        } ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * Lists themes for the first configuration. An empty project gives an empty result without any
     * loading.
     */
    override fun loadSearch(chooserConfiguration: ChooserConfiguration): Single<ChooserResult> {
        return withHost {
            val configuration = it.projectState.currentState.project.allConfigurations()
            if (configuration.isEmpty()) {
                return@withHost Single.just(ChooserResult(mutableListOf(), mutableListOf()))
            }
            val config = configuration[0]
            // This is true for rooms, or when HIDE_THEME_WITHOUT_PRICE is disabled, and it is
            // passed as is to ThemePriceFilter.
            val filterShadesWithoutPrice = config.isRoom || !AppController.getAppImplementation()
                .isEnabled(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)

            val shadeSearch = it.projectState.getShadeSearch(chooserConfiguration.selection).simplifiedOutput()
            // toList().toFlowable() turns the filtered themes into a Flowable with one list.
            // ThemeListMapper sees that whole list once, and filterThemes collects that single
            // element.
            val themes = DataLayer.instance!!.themes().dressingThemes(config, shadeSearch)
                .map(ThemeItemMapper)
                .filter(ThemePriceFilter(filterShadesWithoutPrice))
                .toList()
                .toFlowable()
                .map(ThemeListMapper)
            // Category ids from the same simplified search are applied to the finished result.
            filterThemes(chooserConfiguration, themes, ThemePartInstances(this, config))
                .map(CategoryIdsMapper<ChooserResult, ChooserResult>(shadeSearch))
        } ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * Pairs each section with the parts loaded for it. A missing configuration makes the let yield
     * null, so it throws "Controller is not ready" just as a null from withHost does.
     */
    override fun loadSearchResult(chooserConfiguration: ChooserConfiguration): Single<ChooserResult> {
        return withHost {
            it.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)?.let { configuration ->
                val sectionObservable = Flowable.fromIterable(chooserConfiguration.items).cache()
                val sections = sectionObservable
                    .zipWith(sectionObservable.concatMap(SectionPartLoader(configuration)), SectionZipper)
                    .toList()
                    .flattenAsFlowable(SectionPartFlattener(configuration))
                filterThemes(chooserConfiguration, sections, SectionInstances)
            }
        } ?: throw IllegalStateException("Controller is not ready")
    }

    // For PartChooser.loadAccessories (the accessories chooser's load): each location entry with
    // the accessories it takes (AccessorFlowFactory), as loadSearchResult gives each zone its shades.
    override fun loadAccessories(group: ChooserGroup): Single<ChooserResult> {
        val chooserConfiguration = group.configuration
        return withHost {
            // As in loadSearchResult, a missing configuration throws instead of giving an error
            // Single. concatMap keeps the pairs in section order, and each item carries its
            // entry's id as section number.
            it.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)?.let { configuration ->
                val sections = Flowable.fromIterable(chooserConfiguration.items).concatMap { entry ->
                    AccessorFlowFactory<ChooserEntry, Flowable<List<Accessory>>>(configuration).apply(entry)
                        .map { accessories -> Pair(entry.itemId, accessories.map { accessory -> PartChooserItem(entry.itemId, accessory) }) }
                }
                filterThemes(chooserConfiguration, sections, SectionInstances)
            }
        } ?: throw IllegalStateException("Controller is not ready")
    }

    /**
     * Loads prices per section and merges them with the sections. When andFilters is false, an
     * empty search output is used both for matching sections and for the final category ids.
     */
    override fun searchByPrice(chooserConfiguration: ChooserConfiguration, price: BigDecimal, andFilters: Boolean): Single<ChooserResult> {
        return withHost {
            it.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)?.let { config ->
                val filters = if (andFilters) {
                    it.projectState.getShadeSearch(chooserConfiguration.selection).simplifiedOutput()
                } else {
                    ShadeSearch.ShadeSearchOutput.empty()
                }
                // The sections that fail ShadeSectionMatcher are dropped before cache(), so the
                // price loader and the zip work on the same filtered, single-run sequence.
                val locationDataObservable = Flowable.fromIterable(chooserConfiguration.items)
                    .filter(ShadeSectionMatcher(filters))
                    .cache()
                val priceResult = locationDataObservable.concatMap(SectionPriceLoader(this, config, filters))
                // This follows the same rule as in loadSearch: true for rooms or when the
                // price-hiding flag is off.
                val filterShadesWithoutPrice = config.isRoom || !AppController.getAppImplementation().isEnabled(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)
                val merged = locationDataObservable
                    .zipWith(priceResult, SectionDataZipper)
                    .toList()
                    .flattenAsFlowable(SectionDataFlattener(this, filterShadesWithoutPrice))

                filterThemes(chooserConfiguration, merged, SectionPartInstances(this, config))
                    .map(CategoryIdsMapper<ChooserResult, ChooserResult>(filters))
            }
        } ?: Single.error(IllegalStateException("No controller available"))
    }

    /**
     * Collects shade items for every non-null instance of every section. An instance with no shade
     * part adds nothing. When a group exists for the section id, only its items whose part or
     * theme id matches are added; otherwise a fresh item is made. Without a host or a
     * configuration, the list is empty.
     */
    override fun buildItems(chooserConfiguration: ChooserConfiguration, chooserSections: List<ChooserGroup>): List<PartChooserItem> {
        val themes: MutableList<PartChooserItem> = mutableListOf()
        withHost { host ->
            val configuration = host.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)
            if (configuration != null) {
                val index = indexSectionsById(chooserSections)
                chooserConfiguration.items.forEach { entry ->
                    entry.instances.filterNotNull().forEach target@{ targetInstance ->
                        val part = host.projectState.findPartForInstance(configuration.instanceId(), targetInstance, ModelType.shade, true)
                        if (part == null) {
                            return@target
                        } else {
                            val section = index[entry.itemId]
                            if (section == null) {
                                themes.add(PartChooserItem(entry.itemId, part))
                            } else {
                                themes.addAll(filterItemsByPartOrTheme(section, part.id()))
                            }
                        }
                    }
                }
            }
        }
        return themes
    }

    /**
     * Sums the theme counts of the sections that match the current search. No items, no
     * configuration or no host give 0. flatMapSingle may finish the counts in any order, which
     * does not affect the sum.
     */
    override fun getThemeId(chooserConfiguration: ChooserConfiguration): Single<Long> {
        return withHost {
            if (chooserConfiguration.items.isEmpty()) {
                return@withHost null
            }
            val configuration = it.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)
                ?: return@withHost null
            val output = it.projectState.getShadeSearch(chooserConfiguration.selection).simplifiedOutput()
            Flowable.fromIterable(chooserConfiguration.items)
                .filter(ShadeSectionMatcher(output))
                .flatMapSingle(EntryShadeCounter(configuration, output))
                .reduce(0L, CountReducer)
        } ?: Single.just(0L)
    }

    override fun accessoryShadeInfo(accessory: Accessory, instanceId: Long): ChooserSelection {
        return preloader.accessoryShadeInfo(accessory, instanceId)
    }

    /**
     * The default category is applied to this group alone.
     */
    override fun applyGroup(group: ChooserGroup) {
        applyDefaultShadeCategory(group.configuration, listOf(group))
    }

    // endregion

    // region Accessories Flow Entry Points

    override fun buildAllItems(chooserConfiguration: ChooserConfiguration, chooserSections: List<ChooserGroup>): List<PartChooserItem> {
        val items: MutableList<PartChooserItem> = mutableListOf()
        withHost { host ->
            val configuration = host.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)
            if (configuration != null) {
                val index = indexSectionsById(chooserSections)
                // Only the first instance that has a part is used
                run search@{
                    chooserConfiguration.items.forEach { entry ->
                        entry.instances.filterNotNull().forEach target@{ targetInstance ->
                            val part = host.projectState.findPartForInstance(configuration.instanceId(), targetInstance, ModelType.accessory, true)
                            if (part == null) {
                                return@target
                            } else {
                                val section = index[entry.itemId]
                                if (section == null) {
                                    items.add(PartChooserItem(entry.itemId, part))
                                } else {
                                    items.addAll(filterItemsByPartOrTheme(section, part.id()))
                                }
                                return@search
                            }
                        }
                    }
                }
            }
        }
        return items
    }

    /**
     * Keeps one theme, and only if every configuration in the project carries an equal theme.
     * Mixed themes or an empty project give an empty list. The theme is looked up in the
     * entry-less group, key 0.
     */
    override fun flattenItems(sections: List<ChooserGroup>): List<PartChooserItem> {
        val themes: MutableList<PartChooserItem> = mutableListOf()
        withHost {
            val configurations = it.projectState.currentState.project.allConfigurations()
            val index = indexSectionsById(sections)
            // The theme is only kept when all configurations share it
            val sharedTheme = configurations.firstOrNull()?.let { first ->
                val firstTheme = first.themeInstance().theme()
                if (configurations.all { configuration -> configuration.themeInstance().theme() == firstTheme }) firstTheme else null
            }
            sharedTheme?.let { theme ->
                val section = index[0L]
                if (section == null) {
                    themes.add(PartChooserItem(theme))
                } else {
                    themes.addAll(filterItemsByPartOrTheme(section, theme.id()))
                }
            }
        }
        return themes
    }

    // endregion

    // region Search Items

    fun loadSearchItems(configuration: Configuration, partLoadingInfo: ChooserSelection, filters: Set<Long>): List<SearchItem> {
        val items: MutableList<SearchItem> = mutableListOf()
        withHost {
            val tags = mutableListOf<ServerTag>()
            val tagsIndex = HashMap<String, ServerTags>()
            val tagCache = Database.instance!!.caches.cacheFor(CacheRegistry.Kind.TAGS) as TagCache
            val catalog = configuration.requireCatalog()
            // The cursor is closed by use even if reading a tag throws.
            tagCache.tagsCursor(catalog.id, filters, catalog.sorting().tags).use { cursor ->
                while (cursor.moveToNext()) {
                    tags.add(tagCache.readTag(cursor))
                }
            }

            // filterTo keeps only the uncategorized tags. While doing so, it fills tagsIndex, the
            // first tag of a category creating its ServerTags and later ones being added to it.
            val uncategorized = tags.filterTo(mutableListOf()) { tag ->
                if (tag.isCategorized()) {
                    if (tagsIndex.containsKey(tag.categoryOrName())) {
                        tagsIndex[tag.categoryOrName()]!!.add(tag)
                    } else {
                        tagsIndex[tag.categoryOrName()] = ServerTags(tag)
                    }
                    return@filterTo false
                } else {
                    return@filterTo true
                }
            }

            val search = it.projectState.getShadeSearch(partLoadingInfo)
            val sortedWithGroups = mutableListOf<ServerTagBase>().apply {
                addAll(uncategorized)
                addAll(tagsIndex.values)
                // Categories and loose tags are sorted in one list, so groups and single tags may
                // interleave according to ServerTagBase's ordering.
                sort()
            }
            var position = 0

            val allLabel = Model.instance().text(Strings.SEARCH_ITEM_ALL)

            sortedWithGroups.forEach { tag ->
                when (tag.type()) {
                    ServerTagType.CATEGORY -> {
                        val group = tag as ServerTags
                        // The group row takes the current counter, and the local counter then
                        // skips one slot per sub-item. Example: with 3 sub-items, the group gets
                        // 0, its separator 4, and the next row starts at 5.
                        items.add(SearchItemMultiple(configuration.requireCatalog(), allLabel, group.category(), position++).apply {
                            addChoices(group.tags())
                            position += subItems().size
                            // The row's own position, not the local counter, selects which stored
                            // tag ids are restored.
                            loadSelection(search.selectedTagIdsForGroup(this.position))
                        })
                        items.add(SearchItemSeparator(position++))
                    }

                    ServerTagType.TAG -> {
                        items.add(SearchItemBasic(tag as ServerTag, position++).apply {
                            loadSelection(search.selectedTagIdsForGroup(this.position))
                        })
                        items.add(SearchItemSeparator(position++))
                    }

                    else -> throw IllegalArgumentException("Unsupported tag type : ${tag.type()}")
                }
            }

            // The text row is added even when there are no tags. It then takes position 0 and
            // shows the current search string.
            items.add(SearchItemString(ModelConfiguration.capitalizedWithColon(Strings.SEARCH_STRING_LABEL), position++).apply {
                setValue(search.currentSearchString())
            })
        }

        return items
    }

    // endregion

    // region Configurable targets

    override fun getConfigurableTargets(target: ConfigOpenRequest): Single<MutableList<ConfigurableTarget<*>>> {
        return (withHost {
            val configurations = target.instanceIds.mapNotNull { id -> it.projectState.currentState.findConfiguration(id) }
            if (configurations.isEmpty()) {
                return@withHost Single.error<MutableList<ConfigurableTarget<*>>>(IllegalStateException("No configuration for instance id ${target.instanceIds}"))
            } else {
                return@withHost Single.fromCallable(TargetsCallable(target, configurations)).map { targets -> targets.toMutableList() }
            }
        } ?: Single.error(IllegalStateException("No controller available"))).subscribeOn(Schedulers.computation())
    }

    // endregion

    // region Utils

    fun applyDefaultShadeCategory(chooserConfiguration: ChooserConfiguration, sections: List<ChooserGroup>) {
        if ((DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).version.enableDefaultShadeCategory) {
            // The configuration comes from the interface store, not from the host. If it is null,
            // groups without indexed categories get no default.
            val configuration = AppController.getInterfaceStore().getProjectStoreState().currentState.findConfiguration(chooserConfiguration.selection.configurationId)
            val tempItems = when (chooserConfiguration.type) {
                ChooserTab.ACCESSORIES -> buildAllItems(chooserConfiguration, emptyList())
                ChooserTab.SHADES -> buildItems(chooserConfiguration, sections)
                ChooserTab.THEMES -> flattenItems(emptyList())
                else -> throw IllegalArgumentException("Unsupported configuration type : ${chooserConfiguration.type}")
            }
            // Direct categories only, with no parents. The sets keep insertion order, so the first
            // id found in the group's category tree is the first one met among its shades.
            val index = getShadeCategoryIndex(tempItems, false)
            sections.forEach { group ->
                val config = group.entry
                if (config != null) {
                    val categoryIds: Set<Long>? = index[config.itemId] ?: configuration?.furniture()
                        ?.defaultShadeCategoryId?.let {
                            setOf(it)
                        }
                    // An id missing from rootCategory is skipped. If none is found, the default
                    // becomes null.
                    group.defaultCategory = categoryIds?.asSequence()
                        ?.mapNotNull { group.rootCategory.findById(it) }
                        ?.firstOrNull()
                } else {
                    group.defaultCategory = null
                }
            }
        }
    }

    /**
     * Maps each section number to the category ids of its shade parts, and ignores themes and
     * accessories. Example: a shade in section 4 with category 12 under parent 3 gives {4: {12,
     * 3}} with acceptParents, and {4: {12}} without it.
     */
    fun getShadeCategoryIndex(items: List<PartChooserItem>, acceptParents: Boolean): Map<Long, Set<Long>> {
        val index = mutableMapOf<Long, MutableSet<Long>>()
        items.forEach {
            if (it.type() == PartChooserItemType.PART_ITEM && it.part().partType() == ModelType.shade) {
                val categoryIds = index.getOrPut(it.sectionNumber()) { mutableSetOf() }
                val shade = it.part() as Shade
                if (shade.shadeCategories().isEmpty()) {
                    // Marker for shades without category
                    categoryIds.add(-2)
                } else {
                    shade.shadeCategories().forEach {
                        categoryIds.add(it.id())
                        if (acceptParents) {
                            // Walks the full ancestor chain up to the root, adding each id once.
                            var parent = it.parent()
                            while (parent != null) {
                                categoryIds.add(parent.id())
                                parent = parent.parent()
                            }
                        }
                    }
                }
            }
        }

        return index
    }

    /**
     * Collects every element into one list, then lets ChooserResultMapper build the result, using
     * partInstances to get the instances behind each element.
     */
    private fun <T : Any> filterThemes(
        chooserConfiguration: ChooserConfiguration,
        filteredItems: Flowable<T>,
        partInstances: (T) -> List<PartInstance>
    ): Single<ChooserResult> {
        return filteredItems.toList().map(ChooserResultMapper(this, chooserConfiguration, partInstances))
    }

    /**
     * Keys groups by their entry's item id, and groups without entry by 0. A later group with the
     * same key replaces the earlier one, which includes an entry whose id is 0.
     */
    private fun indexSectionsById(sections: List<ChooserGroup>): Map<Long, ChooserGroup> {
        return mutableMapOf<Long, ChooserGroup>().also { index ->
            sections.forEach {
                if (it.entry != null) {
                    index[it.entry!!.itemId] = it
                } else {
                    index[0L] = it
                }
            }
        }
    }

    /**
     * Part items and theme items are compared against the same id. Items whose type is null, or of
     * any other kind, are skipped.
     */
    private fun filterItemsByPartOrTheme(section: ChooserGroup, id: Long): List<PartChooserItem> {
        val items = mutableListOf<PartChooserItem>()
        section.allItems.forEach { item ->
            when (item.type() ?: return@forEach) {
                PartChooserItemType.PART_ITEM -> {
                    if (item.part().id() == id) {
                        items.add(item)
                    }
                }

                PartChooserItemType.THEME_ITEM -> {
                    if (item.theme().id() == id) {
                        items.add(item)
                    }
                }

                else -> {}
            }
        }

        return items
    }

    /**
     * The same configuration returns the instance unchanged. Otherwise the first modifiable with
     * an overridable target of this type and the same target id gives a new PartInstance. Any
     * target that is neither Zone nor AssemblyLocation, or no match at all, throws.
     */
    private fun findOverrideInstance(targetConfigurationId: Long, configuration: Configuration, type: Modifiable.ModifiableType, instance: PartInstance): PartInstance {
        if (targetConfigurationId == configuration.instanceId()) {
            return instance
        }
        val targetId = instance.compatibility().targetId

        configuration.allModifiables().forEach {
            val target = it.overridableTargets(type).firstOrNull {
                it.id() == targetId
            }
            if (target != null) {
                return when (target) {
                    is Zone -> PartInstance.from(configuration, it, target)
                    is AssemblyLocation -> PartInstance.from(configuration, it, target)
                    else -> throw IllegalArgumentException("Unsupported target type")
                }
            }
        }

        throw IllegalArgumentException("Cannot find a matching target for $configuration")
    }

    // endregion

    // region Categories

    override fun buildCategories(items: List<PartChooserItem>?, group: ChooserGroup): List<ChooserCategory> {
        val chooserSection = group.entry ?: return emptyList()
        val categories = mutableListOf<ChooserCategory>()
        val allItems = items ?: buildItems(group.configuration, listOf(group))
        val index = getShadeCategoryIndex(allItems.filter { it.sectionNumber() == chooserSection.itemId }, true)
        index[chooserSection.itemId]?.forEach {
            group.rootCategory.findById(it)?.let {
                categories.add(it)
            }
        }
        return categories
    }

    /**
     * Memoized by id through index. A new category is registered first and then attached under its
     * parent, which is built recursively. Each node is therefore created once, and a parent that
     * already exists only gains the new child.
     */
    fun buildCategory(shadeCategory: ShadeCategory, isSubCategory: Boolean, index: MutableMap<Long, ChooserCategory>, shadeIndex: MutableMap<Long, ChooserCategory>, rootIndex: MutableMap<Long, ChooserCategory>): ChooserCategory {
        val existing = index[shadeCategory.id()]
        if (existing != null) {
            return existing
        }
        val category = ChooserCategory(ChooserCategory.CategoryType.SHADE, shadeCategory.id(), false, shadeCategory.name(), shadeCategory.nameWithParents(), shadeCategory.photo())
        category.shadeCategory = shadeCategory
        index[shadeCategory.id()] = category
        // shadeIndex gets the ids requested directly and not as parents. An id first built as a
        // parent returns early on a later direct call and is not added then.
        if (!isSubCategory) {
            shadeIndex[shadeCategory.id()] = category
        }
        val parent = shadeCategory.parent()
        if (parent != null) {
            buildCategory(parent, true, index, shadeIndex, rootIndex).addSubCategory(category)
        } else {
            // Categories with no parent are the tree roots.
            rootIndex[shadeCategory.id()] = category
        }

        return category
    }

    /**
     * Mutable holder for a section and the categories gathered for it.
     */
    class SectionResult {
        var section: ChooserEntry? = null
        var categories = mutableListOf<ChooserCategory>()
    }

    /**
     * Collapses runs of single-child categories. With merge, only the first category is kept, and
     * its sub-categories are then normalized without merge. Without merge, each category with
     * exactly one child takes the contents of the first descendant in its single-child chain that
     * has zero or several children, then recurses.
     */
    fun normalizeCategories(categories: MutableList<ChooserCategory>, merge: Boolean) {
        if (merge) {
            val first = categories.firstOrNull()?.let<ChooserCategory, ChooserCategory> {
                // A collapsed first category is copied into a new object. An expanded one is kept
                // as it is. Example: A → B → {C, D}, not expanded, leaves a copy of B as the only
                // item.
                val clonedFirst = if (!it.isExpanded) {
                    // Skip the chain of categories having a single child
                    var current: ChooserCategory? = it
                    var result: ChooserCategory? = null
                    while (result == null) {
                        if (current!!.hasSubCategories() && current.subCategories.count() == 1) {
                            current = current.subCategories.first()
                        } else {
                            result = current
                        }
                    }
                    ChooserCategory().also { new -> new.copyFrom(result) }
                } else {
                    it
                }
                clonedFirst
            } ?: {
                ChooserCategory().also { root ->
                    categories.forEach { root.addSubCategory(it) }
                }
            }()
            categories.clear()
            categories.add(first)
            if (first.hasSubCategories()) {
                normalizeCategories(first.subCategories, false)
            }
        } else {
            categories.forEach {
                if (it.hasSubCategories()) {
                    // Example: A → B → C → {D, E}. The walk stops at C, which has two children,
                    // and A copies from C. If A had two children, nothing is copied and the
                    // recursion goes straight into them.
                    var current: ChooserCategory? = if (it.subCategories.count() == 1) it.subCategories.firstOrNull() else null
                    while (current?.subCategories?.count() == 1) {
                        current = current.subCategories.firstOrNull()
                    }
                    if (current != null) {
                        it.copyFrom(current)
                    }
                    if (it.hasSubCategories()) {
                        normalizeCategories(it.subCategories, false)
                    }
                }
            }
        }
    }

    // endregion
}
