// Stands in for the catalog server (part of its stand-in, stubs/catalogserver): the catalog data
// set it serves, read from its files, and what clients post to it.
package catalogserver

import java.io.File

/**
 * The catalog data set of the stand-in server, read from [dataDir] (see its README.md): one JSON
 * list of rows per endpoint under `endpoints/`, the version settings, the users, and the document
 * files under `files/`. Changes made by tests and posted data live in memory only; the files are
 * never written.
 *
 * Every row has an `id` and an `updated_at` (epoch seconds). Removed rows are remembered with the
 * date of their removal so that a later diff can report them.
 */
class CatalogData(val dataDir: File) {

    /** One thing a client posted: what it was ([kind]), where, its raw body and the parsed form. */
    class Posted(
        val kind: String,
        val path: String,
        val contentType: String?,
        val body: String,
        /** The body as JSON values (JSON bodies) or a map of field to list of values (forms). */
        val parsed: Any?,
        /** Email of the authenticated user who posted it, when the call carried credentials. */
        val user: String?,
        val date: Long,
    ) {
        override fun toString() = "Posted($kind $path $body)"
    }

    private val rows = LinkedHashMap<String, MutableList<MutableMap<String, Any?>>>()
    private val removed = HashMap<String, MutableMap<Long, Long>>()
    private val postedList = mutableListOf<Posted>()
    private var nextPostedId = 1L

    /** The version settings, as in `version.json`. */
    val version: MutableMap<String, Any?>

    /** The users that may log in, as in `users.json`. */
    val users: List<Map<String, Any?>>

    init {
        require(File(dataDir, "endpoints").isDirectory) { "Not a catalog data set: $dataDir" }
        for (name in ENDPOINTS) rows[name] = mutableListOf()
        File(dataDir, "endpoints").listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
            @Suppress("UNCHECKED_CAST")
            val list = Json.parse(file.readText()) as List<MutableMap<String, Any?>>
            rows[file.name.removeSuffix(".json")] = list.toMutableList()
        }
        // A document's size is that of its file when the data does not give it.
        for (doc in rows["documents"].orEmpty()) {
            for ((urlKey, sizeKey) in listOf("file_url" to "file_size", "file_url_i3db" to "file_size_i3db")) {
                val path = doc[urlKey] as? String ?: continue
                val file = localFile(path) ?: continue
                if (doc[sizeKey] == null) doc[sizeKey] = file.length()
            }
        }
        @Suppress("UNCHECKED_CAST")
        version = Json.parse(File(dataDir, "version.json").readText()) as MutableMap<String, Any?>
        @Suppress("UNCHECKED_CAST")
        users = Json.parse(File(dataDir, "users.json").readText()) as List<Map<String, Any?>>
    }

    /** The endpoint names served (the app's endpoint names in lower case). */
    val endpoints: Set<String> get() = rows.keys

    /** The file under `files/` that a relative path such as `files/photos/a.png` names, if any. */
    fun localFile(relativePath: String): File? {
        if (!relativePath.startsWith("files/")) return null
        val root = File(dataDir, "files").canonicalFile
        val file = File(dataDir, relativePath).canonicalFile
        // Paths that leave files/ are not served.
        return if (file.path.startsWith(root.path + File.separator) && file.isFile) file else null
    }

    /** Copies of the current rows of [endpoint]; null for an endpoint the server does not know. */
    @Synchronized
    fun rows(endpoint: String): List<MutableMap<String, Any?>>? = rows[endpoint]?.map { deepCopy(it) }

    /** Copy of one row, or null. */
    @Synchronized
    fun row(endpoint: String, id: Long): MutableMap<String, Any?>? =
        rows[endpoint]?.firstOrNull { idOf(it) == id }?.let { deepCopy(it) }

    /** The latest modification date of the whole data set, removals included. */
    @Synchronized
    fun lastUpdateDate(): Long {
        val updated = rows.values.flatten().maxOfOrNull { dateOf(it) } ?: 0L
        val deleted = removed.values.flatMap { it.values }.maxOrNull() ?: 0L
        return maxOf(updated, deleted, dateOf(version))
    }

    /** Ids of [endpoint] removed in the second [since] (epoch seconds) or after. */
    @Synchronized
    fun removedSince(endpoint: String, since: Long): List<Long> =
        removed[endpoint].orEmpty().filterValues { it >= since }.keys.sorted()

    /** Whether a row with this id exists now. */
    @Synchronized
    fun exists(endpoint: String, id: Long): Boolean = rows[endpoint]?.any { idOf(it) == id } == true

    /**
     * Sets [field] of one row to [value] and moves its `updated_at` past both now and its previous
     * date, so that the next diff sees it. Returns the new date.
     */
    @Synchronized
    fun update(endpoint: String, id: Long, field: String, value: Any?): Long {
        val row = rows[endpoint]?.firstOrNull { idOf(it) == id }
            ?: throw NoSuchElementException("No $endpoint row $id")
        row[field] = value
        val date = newDate(dateOf(row))
        row["updated_at"] = date
        return date
    }

    /** Adds (or replaces, by id) a row, dated now. Returns its date. */
    @Synchronized
    fun put(endpoint: String, row: Map<String, Any?>): Long {
        val list = rows[endpoint] ?: throw NoSuchElementException("No endpoint $endpoint")
        val copy: MutableMap<String, Any?> = deepCopy(row.toMutableMap())
        val id = idOf(copy) ?: throw IllegalArgumentException("A row needs an id")
        val old = list.indexOfFirst { idOf(it) == id }
        val date = newDate(if (old >= 0) dateOf(list[old]) else 0L)
        copy["updated_at"] = date
        if (old >= 0) list[old] = copy else list.add(copy)
        removed[endpoint]?.remove(id)
        return date
    }

    /** Removes a row; the next diff lists its id as removed. Returns whether it was there. */
    @Synchronized
    fun remove(endpoint: String, id: Long): Boolean {
        val list = rows[endpoint] ?: return false
        val gone = list.removeAll { idOf(it) == id }
        if (gone) removed.getOrPut(endpoint) { HashMap() }[id] = newDate(0L)
        return gone
    }

    /** Stores what a client posted and returns its number (1, 2, ...). */
    @Synchronized
    fun post(kind: String, path: String, contentType: String?, body: String, parsed: Any?, user: String?): Long {
        postedList.add(Posted(kind, path, contentType, body, parsed, user, serverDate()))
        return nextPostedId++
    }

    /** Everything posted so far, in order; only the given kind when [kind] is not null. */
    @Synchronized
    fun posted(kind: String? = null): List<Posted> = postedList.filter { kind == null || it.kind == kind }

    @Synchronized
    fun clearPosted() = postedList.clear()

    private var lastDate = 0L

    /**
     * The server's current date (epoch seconds). It never goes back, and a change made after it was
     * handed out is dated later, so a diff since this date sees the change even within the second.
     */
    @Synchronized
    fun serverDate(): Long {
        lastDate = maxOf(lastDate, now())
        return lastDate
    }

    /** A date after [previous] and after every date this server handed out, at least now. */
    private fun newDate(previous: Long): Long {
        lastDate = maxOf(now(), previous + 1, lastDate + 1)
        return lastDate
    }

    companion object {
        /** The app's endpoints (its APIEndpoint names in lower case), served even without a data file. */
        val ENDPOINTS = listOf(
            "accessories", "assembly_configurations", "assembly_links", "assembly_locations",
            "assembly_location_links", "assembly_themes", "assembly_theme_links", "catalogs",
            "catalog_accesses", "catalog_configurations", "catalog_lang_links", "categories",
            "category_captures_links", "collections", "companies", "documents",
            "dressing_configuration", "dressing_shade_links", "dynamic_field_links",
            "ecolix_configuration_matching", "ecolix_options", "furnitures", "furniture_variants",
            "furniture_variant_links", "furniture_video_links", "homepages", "jsons", "langs",
            "location_overrides", "options", "option_item", "photo_version", "pois", "ppois",
            "predefined_project", "price_configuration", "price_configuration_link",
            "product_sheet_fields", "server_captures", "shades", "shade_categories",
            "shade_category_links", "structures", "tags", "tag_links", "themes", "theme_links",
            "trends", "videos", "video_versions", "zones", "zone_links", "zone_overrides",
        )

        fun now(): Long = System.currentTimeMillis() / 1000L

        fun idOf(row: Map<String, Any?>): Long? = (row["id"] as? Number)?.toLong() ?: (row["id"] as? String)?.toLongOrNull()

        /** A row's `updated_at`, epoch seconds as in the data files. */
        fun dateOf(row: Map<String, Any?>): Long = (row["updated_at"] as? Number)?.toLong() ?: 0L

        @Suppress("UNCHECKED_CAST")
        fun <T> deepCopy(value: T): T = when (value) {
            is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> value.forEach { (k, v) -> m[k.toString()] = deepCopy(v) } } as T
            is List<*> -> value.map { deepCopy(it) }.toMutableList() as T
            else -> value
        }
    }
}
