/*
 * Turns a configuration into a text id and builds a configuration again from such an id. classicId
 * writes accessories level by level from the structure down and gives each one an index in
 * accessory-token order. Shades follow, each pointing at `s` or at one of those indexes.
 * readConfigurationId reads the tokens in the same order and rebuilds the same index list, so a
 * child token can find its parent. The build goes through a ConfigurationCreator, which is told
 * about every part it cannot place. rawLocationToPartInstance separately resolves a slash path of
 * internal ids to one placement.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter

import app.core.util.functions.Retriever
import app.core.base.data.util.function.Function
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Converts a configuration to its configuration id, a text naming the furniture and every part
 * with its place, and back ([readConfigurationId]).
 *
 * The [ConfigurationIdStyle.CLASSIC] id is the furniture reference followed by one token per part,
 * all separated by '|': `A:<parent>:<target id>:<reference>` for an accessory and
 * `S:<parent>:<target id>:<reference>` for a shade, where the parent is `s` for the structure or
 * the index of an accessory token before it. Texts are URL-encoded.
 */
class ConfigurationConverter(private val configuration: Configuration) {

    /**
     * The configuration id of the configuration.
     */
    fun configurationId(style: ConfigurationIdStyle): String = when (style) {
        // CLASSIC is the only style, so every id uses the token format described above.
        ConfigurationIdStyle.CLASSIC -> classicId()
    }

    /**
     * The placement at [rawLocation], a path of target internal ids from the structure separated
     * by '/': each segment but the last names an accessory location holding the accessory to go
     * through, and the last one the target of [type] wanted. Throws when the path leads nowhere.
     */
    fun rawLocationToPartInstance(type: Modifiable.ModifiableType, rawLocation: String): PartInstance {
        // Empty segments are dropped, so leading, trailing or doubled slashes are ignored. A path
        // that is empty after this is rejected by the next line.
        val segments = rawLocation.split(PATH_SEPARATOR).filter { it.isNotEmpty() }
        require(segments.isNotEmpty()) { "Empty location" }
        var modifiable: Modifiable = configuration.structure()
        // For example, with "L1/Z2" and SHADES, L1 is found among the structure's accessory
        // locations. The accessory there becomes the modifiable, and Z2 is looked up among its
        // zones.
        for (segment in segments.dropLast(1)) {
            // Intermediate segments are always looked up among accessory locations, whatever
            // [type] is asked for the last one.
            val location = modifiable.targets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES).values
                .firstOrNull { it.internalId() == segment }
                ?: throw IllegalArgumentException("No location $segment in $rawLocation")
            modifiable = configuration.accessoryOnParentAndLocation(modifiable.idAsParent(), location.id())
                ?: throw IllegalArgumentException("No accessory on $segment in $rawLocation")
        }
        val last = segments.last()
        // Any type other than SHADES resolves the last segment as an accessory location.
        return if (type == Modifiable.ModifiableType.SHADES) {
            val zone = modifiable.targets<Zone>(type).values.firstOrNull { it.internalId() == last }
                ?: throw IllegalArgumentException("No zone $last in $rawLocation")
            PartInstance.from(configuration, modifiable, zone)
        } else {
            val location = modifiable.targets<AssemblyLocation>(type).values.firstOrNull { it.internalId() == last }
                ?: throw IllegalArgumentException("No location $last in $rawLocation")
            PartInstance.from(configuration, modifiable, location)
        }
    }

    private fun classicId(): String {
        val tokens = ArrayList<String>()
        tokens.add(encode(configuration.furniture().internalReference()))
        // Accessories go parents first, so each parent token exists before its children name it.
        val accessoryIndexes = HashMap<Long, Int>()
        // Breadth-first: level one holds the accessories on the structure, and each following
        // level holds the children of the level before. For example, a on the structure and b on a
        // give "A:s:…" at index 0, then "A:0:…" at index 1.
        val pending = ArrayList(configuration.accessories().values)
        var parentIds = setOf(Configuration.STRUCTURE_ID)
        while (pending.isNotEmpty()) {
            val level = pending.filter { it.relationship().location().parentId in parentIds }
            // Accessories whose parent is missing cannot be named and are left out.
            if (level.isEmpty()) break
            pending.removeAll(level.toSet())
            for (accessory in level) {
                // The index is taken before insertion, so indexes count up from 0 in the order
                // tokens are written.
                accessoryIndexes[accessory.relationship().id()] = accessoryIndexes.size
                tokens.add(partToken(ACCESSORY_TOKEN, accessory, accessoryIndexes))
            }
            // Only the accessories just written can be parents of the next level.
            parentIds = level.map { it.relationship().id() }.toSet()
        }
        for (shade in configuration.shades().values) {
            val parentId = shade.relationship().location().parentId
            // A shade is written only when its parent is the structure or an accessory already
            // given an index. Shades on dropped accessories are left out, as their accessories
            // are.
            if (parentId == Configuration.STRUCTURE_ID || accessoryIndexes.containsKey(parentId)) {
                tokens.add(partToken(SHADE_TOKEN, shade, accessoryIndexes))
            }
        }
        return tokens.joinToString(SEPARATOR)
    }

    /**
     * Builds one "kind:parent:targetId:reference" token. getValue throws when the parent has no
     * index, so callers pass only parts whose parent is the structure or an indexed accessory.
     */
    private fun partToken(kind: String, part: BasePart<*>, accessoryIndexes: Map<Long, Int>): String {
        val relationship = part.relationship()
        val parentId = relationship.location().parentId
        val parent = if (parentId == Configuration.STRUCTURE_ID) STRUCTURE_TOKEN else accessoryIndexes.getValue(parentId).toString()
        return listOf(kind, parent, relationship.compatibility().targetId.toString(), encode(part.internalReference()))
            .joinToString(FIELD_SEPARATOR)
    }

    /**
     * Formats of configuration ids.
     */
    enum class ConfigurationIdStyle {
        CLASSIC,
    }

    companion object {
        private const val SEPARATOR = "|"
        private const val FIELD_SEPARATOR = ":"
        private const val ACCESSORY_TOKEN = "A"
        private const val SHADE_TOKEN = "S"
        private const val STRUCTURE_TOKEN = "s"
        private const val PATH_SEPARATOR = "/"

        /**
         * Builds the configuration named by [configurationId] with [creator]: the furniture with
         * the first theme [themes] give, then each part on its place. Parts that no longer exist
         * are reported to [creator] and left out; with [fillMissing], places left empty then get
         * the default parts.
         */
        @JvmStatic
        fun readConfigurationId(
            configurationId: String,
            creator: ConfigurationCreator,
            themes: List<Retriever<Configuration, Theme>>?,
            fillMissing: Boolean,
        ): Configuration {
            // The first token is the furniture reference. An id with no '|' yields just that token
            // and a configuration without parts.
            val tokens = configurationId.split(SEPARATOR)
            val productReference = decode(tokens.first())
            // The furniture is created without its default configuration, which is what is read
            // here.
            val configuration = creator.createConfiguration(
                productReference,
                themes?.map { retriever -> Function<Configuration, Theme?> { retriever.retrieve(it) } },
                false,
            )
            // Holds one entry per accessory token, null when that accessory could not be made.
            // Later parent indexes then still point at the right token, and children of a failed
            // accessory find a null parent.
            val accessoriesByIndex = ArrayList<Accessory?>()
            for (token in tokens.drop(1)) {
                if (token.isEmpty()) continue
                val fields = token.split(FIELD_SEPARATOR)
                // Tokens without exactly four fields are reported and skipped. A non-numeric
                // parent index or target id throws NumberFormatException out of this method
                // instead.
                if (fields.size != 4) {
                    creator.onNonFatalError(IllegalArgumentException("Invalid part token : $token"))
                    continue
                }
                // Any kind other than "A" is read as a shade.
                val isAccessory = fields[0] == ACCESSORY_TOKEN
                val parent: Modifiable? = if (fields[1] == STRUCTURE_TOKEN) {
                    configuration.structure()
                } else {
                    // An index past the accessories read so far gives a null parent.
                    accessoriesByIndex.getOrNull(fields[1].toInt())
                }
                val part = parent?.let {
                    readPart(configuration, creator, it, isAccessory, fields[2].toLong(), decode(fields[3]))
                }
                if (part != null) {
                    configuration.storeDisplayedPart(part)
                } else if (parent == null) {
                    creator.onNonFatalError(IllegalStateException("No parent for part token : $token"))
                }
                // Added even when null, to keep the indexes in step with classicId.
                if (isAccessory) accessoriesByIndex.add(part as? Accessory)
            }
            // Data is filled for all parts read before missing places are checked, and the creator
            // hears onConfigurationReady last.
            val catalog = configuration.requireCatalog()
            creator.fillAccessoryData(catalog, configuration.accessories().values.toList())
            creator.fillShadesData(catalog, configuration.shades().values.toList())
            if (fillMissing) {
                PartsUtils.missingAccessories(configuration, creator).forEach { configuration.storeDisplayedPart(it) }
                PartsUtils.missingShades(configuration, creator).forEach { configuration.storeDisplayedPart(it) }
            }
            creator.onConfigurationReady(configuration)
            return configuration
        }

        /**
         * Finds the target by its id among the parent's accessory locations or zones. It checks
         * with the creator that the part exists and fits, then asks the creator to make it. Any
         * failure is reported and gives null.
         */
        private fun readPart(
            configuration: Configuration,
            creator: ConfigurationCreator,
            parent: Modifiable,
            isAccessory: Boolean,
            targetId: Long,
            reference: String,
        ): BasePart<*>? {
            val instance: PartInstance
            val type: Modifiable.ModifiableType
            if (isAccessory) {
                val location = parent.targets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)[targetId]
                    ?: return unavailable(creator, reference)
                instance = PartInstance.from(configuration, parent, location)
                type = Modifiable.ModifiableType.ACCESSORY
            } else {
                val zone = parent.targets<Zone>(Modifiable.ModifiableType.SHADES)[targetId]
                    ?: return unavailable(creator, reference)
                instance = PartInstance.from(configuration, parent, zone)
                type = Modifiable.ModifiableType.SHADE
            }
            // The part is named by its reference text, with no part id and no config choice.
            val partToDisplay = PartToDisplay(type, null, reference, false, instance, parent)
            if (!creator.isPartAvailable(configuration, partToDisplay)) return unavailable(creator, reference)
            return creator.createPart(configuration, partToDisplay)
        }

        /**
         * Returns null so callers can report and leave in a single return.
         */
        private fun unavailable(creator: ConfigurationCreator, reference: String): BasePart<*>? {
            creator.onNonFatalError(IllegalStateException("Part $reference is not available"))
            return null
        }

        /**
         * URL encoding turns ':' and '|' into escapes, so references cannot break the splitting of
         * tokens or fields. Spaces become '+', and decode turns them back.
         */
        private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

        private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
    }
}
