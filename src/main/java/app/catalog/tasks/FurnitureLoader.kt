/*
 * Reads rows of the furniture table into Furniture objects and attaches their linked data.
 * openCursor sets versionFlag from the version data before opening the query, and readFurniture
 * then uses that flag for isDisplayable, so a cursor must come from openCursor before its rows are
 * read. readFurniture maps one row through a reused FurnitureTempData. fillDetails groups a batch
 * by furniture id or collection id, runs a query per kind of link, and attaches each result to
 * every furniture in its group before options are loaded. The observe methods wrap these reads in
 * Flowables started on the computation scheduler, while findById and the fetch methods read
 * synchronously.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.configuration.bridge.LoadOptions
import app.configuration.bridge.ResultCollector
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.typing.FurnitureClassifier
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureDynamicField
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField
import com.talrerel.quadenix.core.model.objects.server.Video
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

// Loads Furniture rows from the database and fills them with variants, videos, collections, fields, overrides and options.
class FurnitureLoader(entity: DataLayer) : EntityTask(entity) {
    /**
     * Cache of FurnitureFields keyed by a Long id, built with a capacity argument of 50; reset is
     * where the shown code empties it.
     */
    @JvmField
    val furnitureFieldsCache = LruCache<Long, FurnitureFields>(50)

    /** Whether room furnitures may be displayable, read from the version data on each query */
    @JvmField
    var versionFlag = false

    /**
     * Drops every cached FurnitureFields entry, so nothing cached before the reset is returned
     * afterwards.
     */
    override fun reset() {
        furnitureFieldsCache.clear()
    }

    /** Open cursor on furniture table */
    fun openCursor(
        ids: List<Long>? = null,
        references: List<String>? = null,
        excludeIds: Iterable<Long>? = null,
        parentId: Long? = null,
        search: FurnitureSearch? = null,
        parametricInformation: ParametricInformation? = null,
        roomRule: RoomRule,
        order: SortingOrder,
    ): DbCursor {
        // Refreshed on every cursor open because readFurniture reads this field to decide whether
        // rooms are displayable; rows read from any cursor use the value set by the most recent
        // openCursor call.
        versionFlag = (entity.get(DataLayer.DataType.VERSION) as VersionCache).isMultimeubleEnabled

        // All filters are passed through unchanged, nulls included; the caller owns the returned
        // cursor and must close it, as every caller here does with use.
        return entity.provider.getSqlRegistry().furnitures()
            .queryFurnitures(ids, references, excludeIds, parentId, search, parametricInformation, roomRule, order)
    }

    /**
     * Returns an observable on all displayable furnitures, rooms excluded.
     */
    fun observeAll(): Flowable<Furniture> {
        // Reads rows directly instead of through FurnitureObservable, never calls fillDetails and
        // passes an empty category map, so every emitted furniture has a null parent and no
        // variants, videos or options loaded by this method.
        return Flowable.create(
            { subscriber: FlowableEmitter<Furniture> ->
                openCursor(
                    roomRule = RoomRule.EXCLUDE_ROOMS,
                    order = SortingOrder.NAME_ASC,
                ).use { c ->
                    try {
                        // One temp data object serves every row; readFurniture overwrites its
                        // fields on each call before building the Furniture.
                        val tempData = Furniture.FurnitureTempData()
                        // Cancellation is checked before each row, so a disposed subscriber stops
                        // the scan early; the cursor is still closed by use.
                        while (!subscriber.isCancelled && c.moveToNext()) {
                            val furniture = readFurniture(tempData, c, emptyMap())
                            // Rows that fail the displayable rule in readFurniture are dropped,
                            // for example a room read while versionFlag is false.
                            if (furniture.isDisplayable) {
                                subscriber.onNext(furniture)
                            }
                        }
                        // onComplete is skipped after cancellation; any exception thrown while
                        // reading goes to onError instead.
                        if (!subscriber.isCancelled) {
                            subscriber.onComplete()
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Returns an observable on a filtered furniture list.
     *
     * @param parametricInformation parameters used for parametric furnitures display.
     */
    fun observeFurnitures(
        ids: List<Long>? = null,
        references: List<String>? = null,
        categories: Iterable<Category>? = null,
        parentId: Long? = null,
        search: FurnitureSearch? = null,
        parametricInformation: ParametricInformation? = null,
        roomRule: RoomRule,
        displayableRule: DisplayableRule,
        order: SortingOrder,
    ): Flowable<Furniture> {
        // Query and emission are delegated to FurnitureObservable with the same filters; BUFFER
        // keeps every item until downstream requests it, and the work starts on the computation
        // scheduler when subscribed.
        return Flowable.create(
            FurnitureObservable<Furniture>(
                this,
                categories,
                ids,
                references,
                parentId,
                search,
                parametricInformation,
                roomRule,
                order,
                displayableRule
            ),
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Reads the furniture at the cursor's current row.
     */
    fun readFurniture(
        tempData: Furniture.FurnitureTempData,
        cursor: DbCursor,
        categoriesMap: Map<Long, Category>
    ): Furniture {
        // Columns are read by fixed position, so the order here must match the select list built
        // by queryFurnitures; columns 9 and 60 are never read.
        tempData.id = cursor.getLongOrZero(0)
        // With references hidden, every furniture gets an empty reference instead of the stored
        // one, while the internal reference below is still read.
        if (ModelConfiguration.areFurnitureReferencesHidden) {
            tempData.reference = ""
        } else {
            tempData.reference = cursor.getStringOrEmpty(1)
        }
        tempData.internalReference = cursor.getStringOrEmpty(2)
        tempData.name = cursor.getStringOrEmpty(3)

        tempData.shortDescription = cursor.getString(4)
        tempData.description = cursor.getString(5)

        tempData.url = cursor.getString(6)
        // The stored URL is read first and then cleared when datasheet web links are disabled, so
        // callers see null even when the column holds a value.
        if (!ModelConfiguration.areDatasheetWebLinksEnabled) {
            tempData.url = null
        }

        tempData.commentsNumber = cursor.getIntOrZero(7)
        tempData.popularity = cursor.getFloatOrZero(8)

        tempData.dressingId = cursor.getLongOrNull(10)

        tempData.defaultThemeId = cursor.getLongOrNull(11)

        tempData.assemblyId = cursor.getLongOrNull(12)

        tempData.collectionId = cursor.getLongOrNull(13)

        tempData.price = cursor.getDecimalOrNull(14)
        tempData.ecotax = cursor.getDecimalOrNull(15)

        tempData.symbols = cursor.getString(16)

        tempData.x = cursor.getDecimalOrNull(17)
        tempData.y = cursor.getDecimalOrNull(18)
        tempData.z = cursor.getDecimalOrNull(19)

        // Overall dimensions
        tempData.xOverall = cursor.getDecimalOrNull(20)
        tempData.yOverall = cursor.getDecimalOrNull(21)
        tempData.zOverall = cursor.getDecimalOrNull(22)
        tempData.leftExcess = cursor.getDecimalOrNull(23)
        tempData.frontExcess = cursor.getDecimalOrNull(24)
        tempData.upExcess = cursor.getDecimalOrNull(25)

        tempData.diameter = cursor.getDecimalOrNull(26)

        tempData.volume = cursor.getDecimalOrNull(27)

        tempData.weight = cursor.getDecimalOrNull(28)

        tempData.maxLoad = cursor.getDecimalOrNull(29)

        tempData.size = cursor.getString(30)

        tempData.materials = cursor.getString(31)

        tempData.color = cursor.getString(32)

        tempData.providerName = cursor.getString(33)

        tempData.family = cursor.getString(34)
        tempData.subfamily = cursor.getString(35)

        // A zero parcel count is stored as null
        val parcelCount = cursor.getIntegerOrNull(36)
        // Example: a stored 0 and a missing value both end as null, while 3 stays 3.
        tempData.parcelCount = if (parcelCount != null && parcelCount != 0) parcelCount else null

        // Parametric
        tempData.parametricTempData.depthDefault = cursor.getDecimal(37)
        tempData.parametricTempData.depthMax = cursor.getDecimal(38)
        tempData.parametricTempData.depthMin = cursor.getDecimal(39)
        tempData.parametricTempData.heightDefault = cursor.getDecimal(40)
        tempData.parametricTempData.heightMax = cursor.getDecimal(41)
        tempData.parametricTempData.heightMin = cursor.getDecimal(42)
        tempData.parametricTempData.widtDefault = cursor.getDecimal(43)
        tempData.parametricTempData.widthMax = cursor.getDecimal(44)
        tempData.parametricTempData.widthMin = cursor.getDecimal(45)
        tempData.parametricTempData.doorMaximumSize = cursor.getDecimal(46)
        tempData.parametricTempData.doorMinimumSize = cursor.getDecimal(47)

        // Workspace
        tempData.volumeCheckerTempData.workspaceX = cursor.getDecimalOrZero(48)
        tempData.volumeCheckerTempData.workspaceY = cursor.getDecimalOrZero(49)
        tempData.volumeCheckerTempData.workspaceZ = cursor.getDecimalOrZero(50)
        tempData.volumeCheckerTempData.workspaceOffsetX = cursor.getDecimalOrZero(51)
        tempData.volumeCheckerTempData.workspaceOffsetY = cursor.getDecimalOrZero(52)
        tempData.volumeCheckerTempData.workspaceOffsetZ = cursor.getDecimalOrZero(53)

        // Position
        tempData.position = cursor.getLongOrZero(54)

        tempData.collisionStatus = CollisionStatus.fromValue(cursor.getStringOrEmpty(55))

        tempData.defaultShadeCategoryId = cursor.getLongOrNull(56)

        // Catalog
        tempData.catalog = entity.catalogs().findById(cursor.getLongOrZero(57))

        tempData.overrideLocationRenaming = cursor.getBoolean(58)
        tempData.overrideZoneRenaming = cursor.getBoolean(59)

        tempData.classifier = FurnitureClassifier.fromValue(cursor.getString(61))

        tempData.displayThemes = cursor.getBoolean(62)

        tempData.isModular = cursor.getBoolean(63)

        tempData.defaultConfigId = cursor.getString(64)
        tempData.themeConfigTarget = cursor.getString(65)

        tempData.isBuyable = cursor.getBoolean(66)

        tempData.structureId = cursor.getLongOrNull(67)
        tempData.isRoom = cursor.getBoolean(68)
        tempData.predefinedProjectId = cursor.getLongOrNull(69)
        // Both conditions are needed: a row with true still gets false when
        // ModelConfiguration.arePricesEnabled is false.
        tempData.displayPrice = cursor.getBoolean(70) && ModelConfiguration.arePricesEnabled

        // The parent comes only from the map passed in; observeAll, findById and fetchByReferences
        // pass an empty map, so their furnitures get a null parent here.
        tempData.parent = categoriesMap[cursor.getLongOrZero(71)]

        // Example: structureId 12, predefinedProjectId null and isRoom true give true only when
        // versionFlag is true; with both ids null the furniture is never displayable, room or not.
        tempData.isDisplayable =
            (tempData.structureId != null || tempData.predefinedProjectId != null) &&
                (!tempData.isRoom || versionFlag) // Rooms are only displayable when the version data allows them

        // Built only after every field above is set, so all values read from this row are in the
        // temp data at construction.
        val furniture = Furniture(tempData)

        zzds.r0(furniture, categoriesMap)
        return furniture
    }

    /**
     * Fills the furnitures with variants, videos, collections, fields and target overrides,
     * then with options, depending on [fillMode].
     */
    fun fillDetails(
        furnitures: Collection<Furniture>,
        fillMode: LoadOptions,
    ) {
        // fillOther gates every link step below; options are handled separately at the end, so a
        // mode with only fillOptions skips variants, videos, collections, dynamic fields and
        // overrides.
        if (fillMode.fillOther) {
            // load and set variants
            (entity.get(DataLayer.DataType.FURNITURE_VARIANT_LINKS) as FurnitureVariantMapper).let { mapper ->
                // Gather mutables: a LinkedHashMap, to preserve order
                val variantOwners: MutableMap<Long, MutableList<Furniture>> = LinkedHashMap<Long, MutableList<Furniture>>()
                // Holds one instance per id; with duplicate ids the last one in iteration order
                // wins, while variantOwners keeps every instance.
                val furnituresById: MutableMap<Long, Furniture> = LinkedHashMap<Long, Furniture>()

                // Set variants
                for (furniture in furnitures) {
                    val furnitureId: Long = furniture.id()

                    // Create a provider
                    if (!variantOwners.containsKey(furnitureId)) {
                        // Furnitures sharing an id share one list, so a link row for that id
                        // reaches each instance; two objects with id 7 both receive every variant
                        // linked to 7.
                        variantOwners[furnitureId] = ArrayList()
                    }
                    val furnitureList: MutableList<Furniture> = variantOwners[furnitureId]!!

                    // Fill the provider
                    furnitureList.add(furniture)

                    // Fill the furnitures
                    furnituresById[furniture.id()] = furniture
                }

                // Query the links
                mapper.entity.provider.getSqlRegistry().furnitureVariantLinks().getByFurnitureIds(variantOwners.keys).use { c ->
                    // Remap variants
                    while (c.moveToNext()) {
                        // Remap variant
                        val variantMap: Pair2<Long, FurnitureVariant> =
                            with(mapper) { c.mapFurnitureVariant(furnituresById) }

                        // The pair's first value is the owning furniture id and its second the
                        // mapped variant; an id outside this batch gives null and the row is
                        // skipped.
                        val variantParentFurnitures = variantOwners[variantMap.first]

                        // Ignore links to unknown furnitures
                        if (variantParentFurnitures != null) {
                            for (currentFurniture in variantParentFurnitures) {
                                // Link variant to the furniture
                                currentFurniture.addVariant(variantMap.second)
                            }
                        }
                    }
                }
            }

            // load and set videos
            (entity.get(DataLayer.DataType.FURNITURE_VIDEO_LINKS) as VideoMapper).let { mapper ->
                val videoOwners = linkedMapOf<Long, ArrayList<Furniture>>()

                // Set videos
                for (furniture in furnitures) {
                    val furnitureId: Long = furniture.id()

                    // Create a provider
                    if (!videoOwners.containsKey(furnitureId)) {
                        // Same grouping by furniture id as for variants, so every instance with an
                        // id receives the videos linked to that id.
                        videoOwners[furnitureId] = ArrayList()
                    }
                    val furnitureList: MutableList<Furniture> = videoOwners[furnitureId]!!

                    // Fill the provider
                    furnitureList.add(furniture)
                }

                // Query the links
                mapper.entity.provider.getSqlRegistry().furnitureVideoLinks().getByFurnitureIds(videoOwners.keys).use { c ->
                    // to cache
                    val videoList = ArrayList<Video>()
                    // One temp data object is handed to mapVideo for every row of this cursor.
                    val tempData: Video.VideoTempData = Video.VideoTempData()

                    // Remap videos
                    while (c.moveToNext()) {
                        // Remap video
                        val videoMap =
                            with(mapper) { c.mapVideo(tempData) }

                        // Add
                        videoList.add(videoMap.second)

                        // Every mapped video is queued for caching even when its owner is not in
                        // this batch, since it is added to videoList before this lookup.
                        val videoOwnerFurnitures = videoOwners[videoMap.first]

                        // Ignore links to unknown furnitures
                        if (videoOwnerFurnitures != null) {
                            for (currentFurniture in videoOwnerFurnitures) {
                                // Link video to the furniture
                                currentFurniture.videos.add(videoMap.second)
                            }
                        }
                    }

                    // Then add the videos to the cache
                    mapper.entity.videos().cache(videoList)
                }
            }

            // Save to cache
            DataLayer.instance!!.videos().cache(furnitures)

            // Set collections
            (entity.get(DataLayer.DataType.COLLECTIONS) as CollectionMapper).let { mapper ->
                // Gather mutables: a LinkedHashMap, to preserve order
                val collectionOwners: MutableMap<Long, ArrayList<Furniture>> = LinkedHashMap()

                // Set collection
                for (furniture in furnitures) {
                    // Only furnitures that already reference a collection are grouped, keyed by
                    // that collection's id; the others keep their collection untouched in this
                    // step.
                    if (furniture.hasCollection()) {
                        val collectionId: Long = furniture.collection()!!.id()

                        // Create a provider
                        if (!collectionOwners.containsKey(collectionId)) {
                            collectionOwners[collectionId] = ArrayList()
                        }
                        val furnitureList: MutableList<Furniture> = collectionOwners[collectionId]!!

                        // Fill the provider
                        furnitureList.add(furniture)
                    }
                }

                // Query the links
                mapper.entity.provider.getSqlRegistry().collections().selectCollectionsByIds(collectionOwners.keys).use { c ->
                    // Temp data is used to load data in place, allowing caching
                    val tempData = FCollection.CollectionTempData()

                    // Remap collections
                    while (c.moveToNext()) {
                        // Remap collection
                        val mapCollection =
                            mapper.mapCollection(c, tempData)

                        // Each returned collection id must be one of the requested keys and appear
                        // once, because its entry is removed after linking and the !! lookup
                        // throws on a missing entry.
                        val collectionOwnerFurnitures: MutableList<Furniture> = collectionOwners[mapCollection.id()]!!

                        // Link collection to the furnitures
                        for (currentFurniture in collectionOwnerFurnitures) {
                            // Every furniture of the group receives the same mapped collection
                            // object.
                            currentFurniture.setCollection(mapCollection)
                        }

                        // Remove from providers
                        collectionOwners.remove(mapCollection.id())
                    }

                    // Remaining furnitures have no collection
                    for (furnituresWithoutCollection in collectionOwners.values) {
                        // Entries still in the map are collection ids with no row returned; a
                        // furniture pointing at collection 3 ends with no collection when no row
                        // for 3 comes back.
                        for (currentFurniture in furnituresWithoutCollection) {
                            currentFurniture.setCollection(null)
                        }
                    }
                }
            }

            // Wrap up
            entity.events().publish(EventPublisher.ChangeEvent.FURNITURE, furnitures)

            // Dynamic fields
            (entity.get(DataLayer.DataType.DYNAMIC_FIELD_LINKS) as DynamicFieldMapper).let { mapper ->
                if (!furnitures.isEmpty()) {
                    // fields of all furnitures
                    val furnitureFields: MutableList<FurnitureDynamicField> = ArrayList()

                    // Gather mutables: a LinkedHashMap, to preserve order
                    val fieldsMap: MutableMap<Long, ArrayList<Furniture>> = LinkedHashMap()

                    // Set field
                    for (furniture in furnitures) {
                        val furnitureId: Long = furniture.id()

                        // Create a provider
                        if (!fieldsMap.containsKey(furnitureId)) {
                            // Grouped by furniture id, so a field row reaches every instance with
                            // that id.
                            fieldsMap[furnitureId] = ArrayList()
                        }
                        val furnitureList: ArrayList<Furniture> = fieldsMap[furnitureId]!!

                        // Fill the provider
                        furnitureList.add(furniture)
                    }

                    // Query the links
                    mapper.entity.provider.getSqlRegistry().dynamicFieldLinks().query(fieldsMap.keys, FieldableType.FURNITURE)
                        .use { c ->
                            // Temp data is used to load data in place, allowing caching
                            val tempData = FurnitureDynamicField.FurnitureDynamicFieldTempData()

                            // Remap fields
                            while (c.moveToNext()) {
                                // Remap
                                val fieldMap: FurnitureDynamicField =
                                    mapper.mapField(c, tempData)

                                // The field's furnitureId must be one of the queried keys, or the
                                // !! lookup throws.
                                val fieldOwnerFurnitures: ArrayList<Furniture> = fieldsMap[fieldMap.furnitureId()]!!

                                // Link field to the furnitures
                                for (currentFurniture in fieldOwnerFurnitures) {
                                    // The same field object goes to each furniture of the group,
                                    // and is recorded once in furnitureFields for the product
                                    // sheet step below.
                                    currentFurniture.dynamicFields().add(fieldMap)
                                }

                                furnitureFields.add(fieldMap)
                            }
                        }

                    // Product sheet fields linked to the dynamic fields

                    val productFieldsLoader: ProductSheetMapper = mapper.entity.get(DataLayer.DataType.PRODUCT_SHEET_FIELDS) as ProductSheetMapper
                    // Load fields if some were fetched
                    if (!furnitureFields.isEmpty()) {
                        // fields missing from the cache
                        val missingFields: MutableSet<Long> = LinkedHashSet()

                        // fields found in the cache
                        val fieldsFoundInCache: MutableMap<Long, ProductSheetField> = LinkedHashMap()

                        // Count found fields from cache
                        for (furnitureField in furnitureFields) {
                            // Cache of the fields
                            val field =
                                productFieldsLoader.fields.find(furnitureField.dynamicFieldId())

                            // Each link is resolved against the product sheet cache by its
                            // dynamicFieldId; hits go into the map the linking loop reads, misses
                            // go into a set so a field shared by many links is requested once.
                            if (field == null) {
                                // Add to missing list
                                missingFields.add(furnitureField.dynamicFieldId())
                            } else {
                                // Add to field cache
                                fieldsFoundInCache[furnitureField.dynamicFieldId()] = field
                            }
                        }

                        // Load missing fields
                        if (!missingFields.isEmpty()) {
                            // load receives the map of cache hits and the missing ids; the linking
                            // loop below reads whatever that map holds after this call.
                            productFieldsLoader.load(fieldsFoundInCache, null, missingFields)
                        }

                        // Link furniture field to their link
                        for (furnitureField in furnitureFields) {
                            // A link whose field is still absent from the map gets null as its
                            // linked item.
                            furnitureField.setLinkedItem(fieldsFoundInCache[furnitureField.dynamicFieldId()])
                        }
                    }
                }
            }

            // Observers are notified after dynamic fields are linked but before target overrides
            // and options are loaded.
            entity.observers().notify(furnitures)

            // Set target overrides
            (entity.get(DataLayer.DataType.TARGET_OVERRIDES) as TargetOverrideMapper).let { mapper ->
                // Gather mutables: a LinkedHashMap, to preserve order
                val overridesHolderFurnitures: MutableMap<Long, MutableList<Furniture>> = LinkedHashMap()

                // Facility
                for (furniture in furnitures) {
                    val furnitureId: Long = furniture.id()

                    // Create a provider
                    if (!overridesHolderFurnitures.containsKey(furnitureId)) {
                        // Grouped by furniture id like the steps above; the whole map is given to
                        // the mapper's load in a single call.
                        overridesHolderFurnitures[furnitureId] = ArrayList()
                    }
                    val furnitureList: MutableList<Furniture> = overridesHolderFurnitures[furnitureId]!!

                    // Fill the provider
                    furnitureList.add(furniture)
                }

                // Load the overrides
                mapper.load(true, overridesHolderFurnitures)
            }
        }

        // Options load whenever fillOptions is set, after any link loading, and also when
        // fillOther is false.
        if (fillMode.fillOptions) {
            // Set options
            entity.optionLoader()
                .load(furnitures)
        }
    }

    /** Loads a furniture or returns `null`, when not found.  */
    fun findById(id: Long): Furniture? {
        // Rooms are included and fillDetails is not called, so the result carries only row
        // columns, and its parent is null because of the empty category map.
        return openCursor(
            ids = listOf(id),
            roomRule = RoomRule.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC,
        ).use { c ->
            if (c.moveToNext()) {
                // Only the first matching row is read.
                readFurniture(
                    Furniture.FurnitureTempData(),
                    c,
                    mapOf(),
                )
            } else {
                // An unknown id gives null rather than an error.
                null
            }
        }
    }

    /** Observes furnitures whose identifier matches any in the list.  */
    fun observeByIds(ids: List<Long>): Flowable<Furniture> {
        // The emitter is passed on to fetchFurnitures and the returned list is not used here;
        // completion is signalled only when not cancelled, and any exception goes to onError.
        return Flowable.create(
            { subscriber: FlowableEmitter<Furniture> ->
                try {
                    fetchFurnitures(ids, subscriber)
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            },
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /** Fetches, synchronously, furnitures whose identifier matches any in the list.  */
    fun fetchFurnitures(ids: List<Long>, subscriber: FlowableEmitter<Furniture>?): List<Furniture> {
        return openCursor(
            ids = ids,
            roomRule = RoomRule.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC,
        ).use { c ->
            val tempData = Furniture.FurnitureTempData()
            // The collector reads the cursor, maps rows with FurnitureMapper and gives results to
            // FurnitureListHandler, both built with this loader; the emitter is attached only when
            // one is passed.
            val collector = ResultCollector<Furniture>(100)
            collector.withCursor(c)
            collector.onBatch = FurnitureListHandler(this)
            collector.extractor = FurnitureMapper(tempData, this)
            if (subscriber != null) {
                collector.subscriber = subscriber
            }
            collector.collect()
        }
    }

    /** Fetches the furniture whose reference match any in the list.  */
    fun fetchByReferences(references: List<String>, subscriber: FlowableEmitter<Furniture>?): List<Furniture> {
        return openCursor(
            references = references,
            roomRule = RoomRule.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC,
        ).use { c ->
            val tempData = Furniture.FurnitureTempData()
            // Same flow as fetchFurnitures, but each batch goes through fillDetails with
            // LoadOptions.ALL and rows are read with an empty category map, so parents stay null.
            val collector = ResultCollector<Furniture>(100)
            collector.withCursor(c)
            collector.onBatch = { furnitures: List<Furniture> -> this.fillDetails(furnitures, LoadOptions.ALL) }
            collector.extractor = { input: DbCursor -> readFurniture(tempData, input, emptyMap()) }
            if (subscriber != null) {
                collector.subscriber = subscriber
            }
            collector.collect()
        }
    }

    /**
     * Returns a [Flowable] on categories' furnitures, sorted as the catalog of the first category requires.
     */
    fun observeByCategories(
        categories: Collection<Category>,
        search: FurnitureSearch?,
        information: ParametricInformation?,
        displayableRule: DisplayableRule,
        roomRule: RoomRule,
    ): Flowable<Furniture> {
        // No categories gives an empty stream at once, before any category is asked for its
        // sorting.
        if (categories.isEmpty()) {
            return Flowable.empty()
        }

        // Sorting comes only from the first category's catalog in iteration order; categories of
        // other catalogs are still ordered this way.
        val sortingOrder: SortingOrder = categories.iterator().next().catalog().sorting().furnitures
        return observeFurnitures(
            categories = categories,
            search = search,
            parametricInformation = information,
            roomRule = roomRule,
            displayableRule = displayableRule,
            order = sortingOrder,
        )
    }

    /**
     * Single-category form of observeByCategories with no search; the category's own catalog sets
     * the order.
     */
    fun observeByCategory(
        category: Category,
        parametricInformation: ParametricInformation?,
        displayableRule: DisplayableRule,
        roomRule: RoomRule,
    ): Flowable<Furniture> {
        return observeByCategories(
            setOf(category),
            null,
            parametricInformation,
            displayableRule,
            roomRule
        )
    }

    /**
     * Filters by parentId only, with no categories; the catalog is used just for its furniture
     * sorting order.
     */
    fun observeByCatalog(
        catalog: Catalog,
        parentId: Long,
        parametricInformation: ParametricInformation?,
        search: FurnitureSearch?,
        displayableRule: DisplayableRule,
        roomRule: RoomRule,
    ): Flowable<Furniture> {
        return observeFurnitures(
            parentId = parentId,
            search = search,
            parametricInformation = parametricInformation,
            roomRule = roomRule,
            displayableRule = displayableRule,
            order = catalog.sorting().furnitures,
        )
    }

    /**
     * Returns the furniture found at an offset from the given one among the furnitures of the same category.
     *
     * @param furniture       Furniture to look for in the list.
     * @param neighbourOffset Neighbour furniture offset.
     * @return The neighbour furniture, or nothing when the list is empty.
     */
    fun observeSameCategoryNeighbours(furniture: Furniture, neighbourOffset: Int): Maybe<Furniture> {
        // Resolves the furniture's category, loads that category's displayable non-room furnitures
        // as a list, then picks the neighbour; if the category step completes empty, toSingle
        // signals a NoSuchElementException error instead of an empty Maybe.
        return Maybe.create<Category>(
            CategoryOnSubscribe(this, furniture)
        )
            .flatMap<List<Furniture>>(
                CategoryAccessoriesMapper(
                    this,
                    DisplayableRule.ONLY_DISPLAYABLE,
                    RoomRule.EXCLUDE_ROOMS
                )
            )
            .toSingle()
            .flatMapMaybe<Furniture> { furnitures: List<Furniture> ->
                if (furnitures.isEmpty()) {
                    // An empty list completes empty; otherwise the index wraps both ways: with 5
                    // items, index 4 and offset 1 give floorMod(5, 5) = 0, index 0 and offset -1
                    // give 4, and a furniture missing from the list has index -1, so offset 1
                    // selects item 0.
                    Maybe.empty()
                } else {
                    // Wrap around the list in both directions
                    Maybe.just(furnitures[Math.floorMod(furnitures.indexOf(furniture) + neighbourOffset, furnitures.size)])
                }
            }
    }

    /**
     * Read-only holder of a summary row's id, label, parent id and rank.
     */
    class SummaryRow(@JvmField val id: Long, @JvmField val label: String, @JvmField val parentId: Long, @JvmField val sortRank: Long)

    /**
     * Read-only holder of an item row's id, reference, image URL and category id.
     */
    class ItemRow(@JvmField val id: Long, @JvmField val reference: String, @JvmField val imageUrl: String, @JvmField val categoryId: Long)

    /**
     * Four mutable lists, empty on construction: three hold ItemRow values and one holds
     * SummaryRow values.
     */
    class ResultBuckets {
        @JvmField
        val roomNodes: MutableList<ItemRow> = ArrayList()

        @JvmField
        val itemNodes: MutableList<ItemRow> = ArrayList()

        @JvmField
        val standNodes: MutableList<ItemRow> = ArrayList()

        @JvmField
        val summaries: MutableList<SummaryRow> = ArrayList()
    }

    /** Indicates if rooms should be excluded from the stream  */
    enum class RoomRule {
        /**
         * Used by observeAll and observeSameCategoryNeighbours.
         */
        EXCLUDE_ROOMS,
        /**
         * Used by findById and both fetch methods, so their results can contain rooms.
         */
        INCLUDE_ROOMS,
    }

    /**
     * Rules used when looking for furnitures which can be displayed on screen.
     */
    enum class DisplayableRule {
        /**
         * Passed on unchanged to FurnitureObservable and CategoryAccessoriesMapper, which apply
         * it.
         */
        ALL,
        /**
         * observeSameCategoryNeighbours always asks for this value.
         */
        ONLY_DISPLAYABLE,
    }

    // Added for the furniture links (w2splash): observeByIds' twin on references.
    /** Observes furnitures whose reference matches any in the list. */
    fun observeByReference(references: List<String>): Flowable<Furniture> =
        Flowable.defer { Flowable.fromIterable(fetchByReferences(references, null)) }
            .subscribeOn(Schedulers.computation())
}
