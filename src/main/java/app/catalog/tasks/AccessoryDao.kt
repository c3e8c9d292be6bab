/*
 * Builds Accessory objects from rows of the accessories query and then loads their related data.
 * findAccessory and queryAccessories run the same query and pass each row to fillAccessory, which
 * maps fixed column positions and links the result to the target configuration. In
 * queryAccessories a ResultCollector hands batches to fillWithMode, which loads up to three stages
 * depending on the LoadOptions flags. Results either come back as a list or go to a
 * FlowableEmitter, which also receives completion or the error.
 */
package app.catalog.tasks

import app.configuration.bridge.LoadOptions
import app.configuration.bridge.ResultCollector
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.enums.typing.AccessoryClassifier
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyMaleLocation
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags
import com.talrerel.quadenix.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.FlowableEmitter

class AccessoryDao(
    entity: DataLayer,
) : EntityTask(entity) {

    /**
     * Only the first row is used, so any later rows are ignored, and the result is null when the
     * query returns none. parentId goes into the part relationship, while level and suffix come
     * from location.
     */
    fun findAccessory(
        target: Configuration,
        id: Long? = null,
        reference: String? = null,
        configChoice: String? = null,
        parentId: Long? = null,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility
    ): Accessory? {
        // At least one of id, reference or configChoice must be non-null; with all three null the
        // call fails before any query runs.
        if (id == null && reference == null && configChoice == null) {
            throw IllegalArgumentException("Accessory should be identified at least by id, reference or config choice !")
        }
        // the mask tells which arguments fall back to their defaults
        return database().accessories().queryAccessories(
            id,
            reference,
            configChoice,
            target,
            location,
            compatibility,
            false,
            target.requireCatalog().sorting().accessories,
        ).use { cursor ->
            if (cursor.moveToNext()) {
                fillAccessory(
                    cursor,
                    target,
                    parentId,
                    location.level,
                    location.firstTargetAsAnchor().suffix(),
                    Accessory.AccessoryTempData(),
                )
            } else {
                null
            }
        }
    }

    /**
     * Maps one row by position: columns 0 to 28 go into data, columns 29 to 31 build the part
     * location, and the configuration's assembly id builds the compatibility. The caller supplies
     * data and may pass the same instance for several rows, as queryAccessories does.
     */
    fun fillAccessory(
        cursor: DbCursor,
        target: Configuration,
        parentId: Long?,
        level: Long,
        suffix: String,
        data: Accessory.AccessoryTempData,
    ): Accessory {
        data.id = cursor.getLongOrZero(0)
        data.name = cursor.getStringOrEmpty(1)
        data.description = cursor.getStringOrEmpty(2)
        data.categoriesAsString = cursor.getString(3)
        data.price = cursor.getDecimalOrNull(4)
        data.ecotax = cursor.getDecimal(5)
        data.catalogId = cursor.getLongOrZero(6)
        data.reference = cursor.getStringOrEmpty(7)
        data.internalReference = cursor.getStringOrEmpty(8)
        data.surface = cursor.getDecimalOrZero(9)
        data.shadeOpacityStyle = ShadeOpacityStyle.fromValue(cursor.getStringOrEmpty(10))
        data.shadeRotationStyle = ShadeRotationStyle.fromValue(cursor.getStringOrEmpty(11))
        data.hasIncrementalAnchorId = cursor.getBoolean(12)
        data.x = cursor.getDecimalOrZero(13)
        data.y = cursor.getDecimalOrZero(14)
        data.z = cursor.getDecimalOrZero(15)
        data.volumeCheckerTempData.sizeX = cursor.getDecimalOrZero(16)
        data.volumeCheckerTempData.sizeY = cursor.getDecimalOrZero(17)
        data.volumeCheckerTempData.sizeZ = cursor.getDecimalOrZero(18)
        data.volumeCheckerTempData.offsetX = cursor.getDecimalOrZero(19)
        data.volumeCheckerTempData.offsetY = cursor.getDecimalOrZero(20)
        data.volumeCheckerTempData.offsetZ = cursor.getDecimalOrZero(21)
        val position = cursor.getLongOrZero(22)
        data.position = position
        data.isEcolixFurniture = cursor.getBoolean(23)
        data.family = cursor.getString(24)
        data.classifier = AccessoryClassifier.fromValue(cursor.getString(25))
        data.isModular = cursor.getBoolean(26)
        data.configChoice = cursor.getString(27)
        data.isEmpty = cursor.getBoolean(28)
        val anchorParentIndex = cursor.getLongOrZero(29)
        val relationshipGroupIndex = cursor.getLongOrZero(30)
        val targets = PartInstance.PartTarget.fromAsList(cursor.getString(31), suffix)
        val location = PartInstance.PartLocation(level, anchorParentIndex, targets)
        // The configuration's furniture must have an assembly id; a null one throws
        // NullPointerException here, after data has already been partly written.
        val compatibility = PartInstance.PartCompatibility(target.furniture().assemblyId()!!, relationshipGroupIndex)
        val relationship = PartInstance.from(parentId, location, compatibility)
        data.relationship = relationship
        return Accessory(data).apply { linkTo(target) }
    }

    /**
     * Loads zones and locations for all given accessories and adds male locations only to
     * accessories not yet construction-ready. It then marks every accessory ready, so a later call
     * does not add the same locations twice.
     */
    fun fillConstructionData(accessories: Collection<Accessory>, catalog: Catalog) {
        entity.zones().loadZones(accessories, catalog)
        entity.locations().loadLocations(accessories, catalog)
        entity.accessories().run {
            // Accessories are grouped by the second value of fileableInfo, which is matched
            // against column 2 of each location row. When none need loading, the map is empty and
            // no query runs.
            accessories
                .filter { !it.isConstructionDataReady }
                .groupBy { it.fileableInfo.second }
                .takeIf { it.isNotEmpty() }
                ?.let { accessoriesAsMap ->
                    database().assemblyLocations()
                        .queryLocationsForFileables("accessory", accessoriesAsMap.keys)
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                // Rows whose key matches no group are skipped. Each row builds one
                                // AssemblyMaleLocation, and that same instance is added to every
                                // accessory in the group.
                                accessoriesAsMap[cursor.getLongOrZero(2)]?.let { filtered ->
                                    val location = AssemblyMaleLocation(
                                        cursor.getLongOrZero(0),
                                        AssemblyTags.tagsFromString(cursor.getStringOrEmpty(1)),
                                    )
                                    filtered.forEach { accessory ->
                                        accessory.maleLocations.add(location)
                                    }
                                }
                            }
                        }
                }
            accessories.forEach { accessory ->
                accessory.setConstructionDataReady()
            }
        }
    }

    /**
     * Runs the stages in a fixed order, each only when its flag is set, so with all flags off
     * nothing is loaded. Target overrides are grouped by accessory id before they are loaded.
     */
    fun fillWithMode(accessories: Collection<Accessory>, associatedCatalog: Catalog, fillMode: LoadOptions) {
        if (fillMode.fillOther) {
            entity.store().cache(accessories)
            entity.typedLinks().load(FileableType.ACCESSORY, accessories)
            entity.targets().load(accessories)
            (entity.get(DataLayer.DataType.TARGET_OVERRIDES) as TargetOverrideMapper)
                .load(false, accessories.groupBy { it.id() })
        }
        if (fillMode.fillConstructionData) {
            fillConstructionData(accessories, associatedCatalog)
        }
        if (fillMode.fillOptions) {
            entity.optionLoader().fill(accessories)
        }
    }

    /**
     * Streams every row of the query, with no id, reference or config choice, through a
     * ResultCollector. Without a subscriber the collected list is returned; with one, the result
     * of collect() is dropped and an empty list is returned.
     */
    fun queryAccessories(
        target: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        fillMode: LoadOptions,
        subscriber: FlowableEmitter<in Accessory>?,
    ): List<Accessory> {
        var accessories: List<Accessory> = emptyList()
        // the mask tells which arguments fall back to their defaults
        database().accessories().queryAccessories(
            null,
            null,
            null,
            target,
            location,
            compatibility,
            false,
            target.requireCatalog().sorting().accessories,
        ).use { cursor ->
            try {
                val data = Accessory.AccessoryTempData()
                val catalog = target.requireCatalog()
                // A single AccessoryTempData is shared by every row's fillAccessory call, parentId
                // is always null, and each batch is filled with the catalog required from target.
                ResultCollector<Accessory>(150).also { collector ->
                    collector.onBatch = { accessories -> fillWithMode(accessories, catalog, fillMode) }
                    collector.withCursor(cursor)
                    collector.extractor = { input ->
                        fillAccessory(input, target, null, location.level, location.firstTargetAsAnchor().suffix(), data)
                    }
                    if (subscriber != null) {
                        collector.subscriber = subscriber
                        collector.collect()
                    } else {
                        collector.collect().let { list -> accessories = list }
                    }
                }
                // Completion is signalled only if the subscriber has not cancelled; an exception
                // thrown earlier goes to the catch instead.
                subscriber?.takeIf { !it.isCancelled }?.onComplete()
            } catch (e: Exception) {
                // Without a subscriber the exception is rethrown to the caller.
                subscriber?.onError(e) ?: throw e
            }
        }
        return accessories
    }

    fun listAccessories(
        target: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        fillMode: LoadOptions,
    ) = queryAccessories(target, location, compatibility, fillMode, null)

    fun database() = entity.provider.getSqlRegistry()
}
