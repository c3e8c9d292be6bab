/*
 * Parses a JSON driver file once, in the constructor, into the script name, the project names, the
 * render settings and a queue of batches, each Batch holding its product references and load
 * options. The first batch becomes config and the rest wait in batches. hasNext and loadNextBatch
 * move through the batches, and each Batch hands out its products in chunks through emitProducts.
 * For each configuration, keepsCurrentConfiguration and skip cycle through the project names,
 * which currentName reads. Missing keys fall back to defaults, but an unknown enum name or a
 * malformed file makes the constructor throw.
 */
package app.configuration.export

import app.animation.tween.CameraController
import app.data.db.DataLayer
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The driver of a script run from a file (`RALRALIX_FROM_FILE`): a JSON file in the downloads
 * directory names the script ([name]), the products to go through in batches, each batch's load
 * options and file naming, the project names each configuration is shot under ([names]) and the
 * camera of the shots ([renderSettings]). [ScriptController] reads it batch by batch: [config] is
 * the current batch, [batches] those still to come.
 *
 * The file: `{"name": "screenshot_furnitures", "names": [..], "render": {"fieldOfView": 2,
 * "accessoryLocation": "..", "camera": {"radius": .., "pitch": .., "zoom": .., "focus": [x, y, z]}},
 * "batches": [{"products": ["reference", ..], "filter": "regex", "chunk": 50, "subFolder": "..",
 * "namingMode": "..", "referencesMode": "DEFAULT", "viewerMode": "VIEWER", "configurationIdStyle":
 * "CLASSIC", "loaded": true,
 * "plusShades": false, "plusLevel2Accessories": false, "includeAccessories": [..],
 * "excludeAccessories": [..], "includeShades": [..], "excludeShades": [..]}]}`.
 */
class MarkerActions(file: File) {

    /** Reads the driver file [FILE_NAME] of the downloads directory. */
    constructor() : this(File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, FILE_NAME)))

    /** The script the driver runs (for example `screenshot_furnitures`). */
    val name: String

    /** The batches still to come, in file order. */
    val batches: MutableList<Batch>

    /** The current batch. */
    var config: Batch
        private set

    /**
     * This list is empty when the file has no names array, and names() then reports null.
     */
    private val projectNames: List<String>
    private val render: RenderSettings

    /** Index of the project name the current configuration is shot under. */
    private var nameIndex = 0

    init {
        // The whole file is read and parsed at once; a missing file or invalid JSON throws from
        // the constructor.
        val json = JSONObject(file.readText())
        // name is the only key that must be present: getString throws JSONException without it.
        name = json.getString("name")
        projectNames = strings(json.optJSONArray("names")) ?: emptyList()
        render = RenderSettings(json.optJSONObject("render") ?: JSONObject())
        val list = json.optJSONArray("batches") ?: JSONArray()
        // Every batch is parsed now, so a bad enum name in any batch fails the whole file up
        // front.
        batches = (0 until list.length()).mapTo(mutableListOf()) { Batch(list.getJSONObject(it)) }
        // Without batches, one batch of every furniture with the default options.
        config = if (batches.isEmpty()) Batch(JSONObject()) else batches.removeAt(0)
    }

    /** Whether products are left: in the current batch or in one to come. */
    fun hasNext(): Boolean = config.hasNextBatch() || batches.isNotEmpty()

    /** Makes the next batch the current one. */
    fun loadNextBatch() {
        // Call this only when batches is not empty: removeAt(0) throws otherwise, and hasNext can
        // be true because of the current batch alone.
        config = batches.removeAt(0)
    }

    /** The project names each configuration is shot under; null when the file gives none. */
    fun names(): List<String>? = projectNames.takeIf { it.isNotEmpty() }

    /** The camera, field of view and accessory to isolate of the shots. */
    fun renderSettings(): RenderSettings = render

    /**
     * Whether the configuration being shot stays at the head of the queue: true while project
     * names are left for it, so it is shot once per name.
     */
    fun keepsCurrentConfiguration(): Boolean {
        // With zero or one name, each configuration is shot once.
        if (projectNames.size <= 1) return false
        // With three names, successive calls move the index to 1 (true), then 2 (true), then 3,
        // which wraps to 0 (false), so the configuration is shot three times.
        nameIndex++
        if (nameIndex >= projectNames.size) {
            nameIndex = 0
            return false
        }
        return true
    }

    /** The names left for the current configuration are dropped (its shot failed). */
    fun skip() {
        // Setting the index to the size makes currentName return null. With two or more names, the
        // next keepsCurrentConfiguration then wraps to 0 and returns false.
        nameIndex = projectNames.size
    }

    /** One batch of products and the options they are loaded and named with. */
    class Batch(json: JSONObject) {
        /** References of the products still to load; empty for every furniture [accepts]. */
        val products: MutableList<String> =
            strings(json.optJSONArray("products"))?.toMutableList() ?: mutableListOf()

        /** Whether the batch was started (its products are then taken out as they are loaded). */
        var started = false

        /**
         * An absent or empty filter accepts every reference. Otherwise the whole reference must
         * match, as Regex.matches requires, so AB.* accepts AB12 but not XAB12.
         */
        private val filter: Regex? = json.optString("filter").takeIf { it.isNotEmpty() }?.let { Regex(it) }
        /**
         * At most this many references are fetched per emitProducts call, so 120 products with the
         * default of 50 take three calls: 50, 50, then 20.
         */
        private val chunk: Int = json.optInt("chunk", 50)

        val subFolder: String? = json.optString("subFolder").takeIf { it.isNotEmpty() }
        val namingMode: String? = json.optString("namingMode").takeIf { it.isNotEmpty() }
        /**
         * The name must match an enum constant exactly, such as DEFAULT; anything else throws
         * IllegalArgumentException while the file is read.
         */
        val referencesMode: ReferencesMode? =
            json.optString("referencesMode").takeIf { it.isNotEmpty() }?.let { ReferencesMode.valueOf(it) }
        val viewerMode: Mode3d? = json.optString("viewerMode").takeIf { it.isNotEmpty() }?.let { Mode3d.valueOf(it) }
        val configurationIdStyle: ConfigurationConverter.ConfigurationIdStyle? =
            json.optString("configurationIdStyle").takeIf { it.isNotEmpty() }
                ?.let { ConfigurationConverter.ConfigurationIdStyle.valueOf(it) }
        /**
         * When absent, loaded defaults to true, the plus flags to false, and the include and
         * exclude lists to null.
         */
        val loaded: Boolean = json.optBoolean("loaded", true)
        val plusShades: Boolean = json.optBoolean("plusShades", false)
        val plusLevel2Accessories: Boolean = json.optBoolean("plusLevel2Accessories", false)
        val includeAccessories: List<String>? = strings(json.optJSONArray("includeAccessories"))
        val excludeAccessories: List<String>? = strings(json.optJSONArray("excludeAccessories"))
        val includeShades: List<String>? = strings(json.optJSONArray("includeShades"))
        val excludeShades: List<String>? = strings(json.optJSONArray("excludeShades"))

        /** Whether the batch has work left: not started yet, or products left. */
        fun hasNextBatch(): Boolean = !started || products.isNotEmpty()

        /** Whether the furniture of internal reference [reference] belongs to the batch. */
        fun accepts(reference: String?): Boolean =
            filter == null || (reference != null && filter.matches(reference))

        /**
         * Takes the next products of the batch (up to its chunk) out of [products] and emits their
         * furnitures; a reference with no furniture goes to [onError] and the others go on.
         */
        fun emitProducts(emitter: FlowableEmitter<Furniture>, onError: (Throwable) -> Unit) {
            val taken = products.take(chunk)
            // The taken references leave the list before the fetch, so a failed fetch does not
            // retry them.
            products.subList(0, taken.size).clear()
            try {
                // One fetch covers the whole chunk, and the results are then matched back to the
                // references in list order.
                val furnitures = DataLayer.furnitures().fetchByReferences(taken, null)
                for (reference in taken) {
                    // Once the subscriber cancels, the remaining references are dropped and
                    // neither onComplete nor onError is sent.
                    if (emitter.isCancelled) return
                    // Furnitures are matched on internal reference, so a reference listed twice
                    // emits the same furniture twice.
                    val furniture = furnitures.firstOrNull { it.internalReference() == reference }
                    if (furniture != null) {
                        emitter.onNext(furniture)
                    } else {
                        // A missing reference is reported through onError but does not end the
                        // stream.
                        onError(NoSuchElementException("No furniture of reference $reference"))
                    }
                }
                emitter.onComplete()
            } catch (e: Exception) {
                // A fetch failure ends this chunk's stream with the error, and the chunk's
                // references are already removed.
                emitter.onError(e)
            }
        }
    }

    /** How the shots are taken: camera, field of view, accessory isolated. */
    class RenderSettings(json: JSONObject) {
        val camera = RenderCamera(json.optJSONObject("camera") ?: JSONObject())

        /** Field of view factor; null for the app's own. */
        val fieldOfView: Int? = if (json.has("fieldOfView")) json.getInt("fieldOfView") else null

        /** Raw location of the accessory to isolate in the shots; null for none. */
        val accessoryLocation: String? = json.optString("accessoryLocation").takeIf { it.isNotEmpty() }
    }

    /** A camera of the shots, that can isolate one accessory of one configuration. */
    class RenderCamera(json: JSONObject) : CameraController.CameraSettings() {
        /** Instance id of the configuration whose accessory is isolated; -1 for none. */
        var isolatedProductId: Long = -1

        /** Id of the isolated accessory; -1 for none. */
        var isolatedInstance: Long = -1

        init {
            // Each key overrides the inherited value only when present; a non-numeric value throws
            // JSONException.
            if (json.has("radius")) radius = json.getDouble("radius").toFloat()
            if (json.has("pitch")) pitch = json.getDouble("pitch").toFloat()
            if (json.has("zoom")) zoom = json.getDouble("zoom").toFloat()
            json.optJSONArray("focus")?.let {
                // focus needs at least three numbers: [1, 2.5, 0] gives Vector3(1, 2.5, 0), and a
                // shorter array throws.
                focus = Vector3(it.getDouble(0).toFloat(), it.getDouble(1).toFloat(), it.getDouble(2).toFloat())
            }
        }
    }

    companion object {
        /** The driver file, in the downloads directory beside the script's reports. */
        const val FILE_NAME = "TalrerelScript.json"

        /**
         * Null stays null, so an absent array can be told from an empty one: products then fall
         * back to an empty list and names to none.
         */
        private fun strings(array: JSONArray?): List<String>? =
            array?.let { a -> (0 until a.length()).map { a.getString(it) } }
    }

    // For ScriptController.screenshotFile.
    /** The project name the configuration being shot is shot under; null when there is none left. */
    fun currentName(): String? = projectNames.getOrNull(nameIndex)
}
