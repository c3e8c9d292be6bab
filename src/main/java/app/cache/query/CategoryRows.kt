/*
 * Builds two kinds of category data: a JSON search query for products carrying given closed tags,
 * and raw content rows for a family and its nested categories. The query is made from fixed
 * fragments, each closing brackets the previous one left open, so they form valid JSON only in the
 * order buildTagsQuery appends them. appendCategoryRows reads a family map and calls readTagId on
 * each node to get its parsed tag and a generated row id. It builds path labels through
 * collectCategoryNames and joinIdPath, and writes each row through newRawRow.
 */
package app.cache.query

import app.database.query.ContentValueMaps
import app.database.query.TypedValues
import app.text.util.CommonUtils
import app.text.util.Pair2

/**
 * Helper methods to handle the building of raw data of category_rows.
 */
internal object CategoryRows {
    @JvmField
    var counter = 0

    /**
     * Closes the terms array, its enclosing objects and the outer must array. It then opens a
     * filter requiring type bm_product, is_deleted false and availability 1, and leaves that
     * filter's must array open for the optional tag clause and the distribution clause.
     */
    @JvmField
    val productFilterSuffix = StringBuilder(950)
        .append("]}}],")
        .append("\"filter\":[")
        .append("{\"bool\":{\"must\":[")
        .append("{\"type\":{\"value\":\"bm_product\"}")
        .append("},{\"term\":{\"is_deleted\":false}}")
        .append(",{\"term\":{\"availability\":1}}")
        .toString()

    @JvmField
    val tagClauseStart =
        StringBuilder(950)
            .append(",")
            .append("{\"bool\":{\"must\":[")
            .append("{\"term\":{\"closed_tags_id\":\"")
            .toString()

    @JvmField
    val tagClauseEnd = "\"}}]}}"

    /**
     * Adds a should clause with two alternatives. The first is a nested distribution entry whose
     * own start and end dates surround the current hour, on a product with no top-level date_start
     * or date_end. The second is a nested entry with the same distribution id, plus top-level
     * date_start and date_end that surround the current hour. The trailing brackets close every
     * array and object still open.
     */
    @JvmField
    val distributionFilterSuffix = StringBuilder(950)
        .append(",")
        .append("{\"bool\":{\"")
        .append("should\":[")
        .append("{\"bool\":{\"must\":")
        .append("{\"nested\":{\"path\":\"application_distributions_")
        .append("data.application_distributions\",\"score_mode\":\"none\",")
        .append("\"query\":{\"bool\":{\"")
        .append("must\":[")
        .append("{\"term\":{\"application_distributions_data.application_distributions.di")
        .append("stribution_id\":\"eAGzRj\"}},")
        .append("{\"range\":{\"application_distributions_data.applic")
        .append("ation_distributions.date_start\":{\"lte\":\"now/h\"}}},")
        .append("{\"range\":{\"application")
        .append("_distributions_data.application_distributions.date_end\":{\"gt\":\"now/h\"}}}")
        .append("]}}")
        .append("}},\"must_not\":[")
        .append("{\"exists\":{\"field\":\"date_start\"}},")
        .append("{\"exists\":{\"field\":")
        .append("\"date_end\"}}]}},")
        .append("{\"bool\":{\"must\":[")
        .append("{\"nested\":{\"path\":\"application_distr")
        .append("ibutions_data.application_distributions\",\"score_mode\":\"none\",")
        .append("\"query\":{\"t")
        .append("erm\":{\"application_distributions_data.application_distributions.distribution_i")
        .append("d\":\"eAGzRj\"}}}},")
        .append("{\"exists\":{\"field\":")
        .append("\"date_start\"}},{\"exists\":{\"field")
        .append("\":\"date_end\"}},")
        .append("{\"range\":{\"date_start\":{\"lte\":\"now/h\"}}},")
        .append("{\"range\":{")
        .append("\"date_end\":{\"gt\":\"now/h\"}}}]}}]}}")
        .append("]}}]}}}")
        .toString()

    @JvmField
    val lock = Any()

    /**
     * Builds the search query for products tagged with one of [tagIds],
     * restricted to [familyTagId] when it is given.
     */
    fun buildTagsQuery(
        familyTagId: String?,
        vararg tagIds: String
    ): String {
        // Tag ids are inserted without escaping and comma-separated with none after the last, so
        // ids "a","b" give ["a","b"] and no ids give an empty array. A null or empty family tag
        // adds no extra clause.
        val q = StringBuilder(1100)
        q.append("{\"query\":{\"bool\":{\"must\":[")
        q.append("{\"terms\":{\"closed_tags_id\":[")
        tagIds.forEachIndexed { i, tagId ->
            q.append('"')
            q.append(tagId)
            q.append('"')
            if (i + 1 < tagIds.size) q.append(',')
        }
        q.append(productFilterSuffix)
        if (familyTagId != null && familyTagId.isNotEmpty()) {
            q.append(tagClauseStart)
            q.append(familyTagId)
            q.append(tagClauseEnd)
        }
        q.append(distributionFilterSuffix)
        return q.toString()
    }

    /**
     * Appends to [rawList] one raw row per category of [map], then the row of the family itself.
     *
     * @param rawList Save rawdata in this object.
     *
     * @param map Data that will be processed to extract tempData in raw list.
     */
    fun appendCategoryRows(
        rawList: MutableList<ContentValueMaps>,
        map: Map<String, Any>,
        categoryTagId: Long,
        familyTagId: Long,
        templateTagId: Long
        ) {

        val root = TypedValues(map, false)

        // The family's parsed tag becomes the server id string stored on every row written here.
        // The second value is the generated id that all category rows use as their parent.
        val (categoryTagTag, rootTagId) = readTagId(root).let { it.first to it.second }
        val categoryTagServerId = categoryTagTag?.toString()

        val familyName = root.getStringOrNull("familyName")
        val picto = root.getStringOrNull("picto")

        val hasSubcategories = root.containsKey("categories")
        val categories = if (hasSubcategories) {
            root.getMapList<Any>("categories")
        } else {
            emptyList()
        }

        for ((rank, category) in categories.withIndex()) {
            val t = TypedValues(category, false)
            val (tagTag, categoryRowTagId) = readTagId(t).let { it.first to it.second }
            val subPath = joinIdPath(null, tagTag)
            val name = t.getStringOrNull("categoryName")

            val names = LinkedHashSet<String>()
            // The label is the ":"-joined paths of every leaf below the category. A category with
            // no nested categories falls back to its own tag id. Example: category tag "12" with
            // leaf children tagged "34" and "35" gives "34;12:35;12".
            val label = if (collectCategoryNames(names, t, subPath)) {
                names.joinToString(":")
            } else {
                subPath
            }
            rawList.add(
                newRawRow(
                    categoryRowTagId,
                    rootTagId,
                    categoryTagId,
                    rank.toLong(),
                    categoryTagServerId,
                    label,
                    name,
                    name,
                    null,
                    false,
                    true
                )
            )
        }

        // The family row is appended after its categories, with familyTagId as parent and
        // templateTagId in the rank column. hasFurniture is false whenever a "categories" key
        // exists, even if its list is empty.
        rawList.add(
            newRawRow(
                rootTagId,
                familyTagId,
                categoryTagId,
                templateTagId,
                categoryTagServerId,
                null,
                familyName,
                familyName,
                picto,
                true,
                !hasSubcategories
            )
        )
    }

    /**
     * Maps arguments positionally onto the raw_long, raw_string and raw_boolean columns, so
     * callers must pass them in this exact order.
     */
    fun newRawRow(
        rootTagId: Long,
        parentTagId: Long?,
        categoryTagId: Long,
        rank: Long,
        categoryTagServerId: String?,
        subPath: String?,
        name: String?,
        mixedName: String?,
        picto: String?,
        isFamily: Boolean,
        hasFurniture: Boolean
    ): ContentValueMaps {
        val row = ContentValueMaps()
        row.putLong("raw_long_1", rootTagId)
        row.putLong("raw_long_2", parentTagId)
        row.putLong("raw_long_3", categoryTagId)
        row.putLong("raw_long_4", rank)
        row.putString("raw_string_1", categoryTagServerId)
        row.putString("raw_string_2", subPath)
        row.putString("raw_string_3", name)
        row.putString("raw_string_4", mixedName)
        row.putString("raw_string_5", picto)
        row.putBoolean("raw_boolean_1", isFamily)
        row.putBoolean("raw_boolean_2", hasFurniture)
        return row
    }

    /**
     * Reads "tag", or else the first entry of "tags", keeps the text before the first ";" and
     * parses it as a Long. A missing key, empty text, a leading ";" or non-numeric text gives
     * null; "42;shelf" gives 42. The second value comes from CommonUtils.combineHashLong over the
     * current time and the item, so it depends on when the call is made.
     */
    fun readTagId(item: TypedValues): Pair2<Long?, Long> {
        val tagId =
            when {
                item.containsKey("tag") -> {
                    item.getStringOrNull("tag")
                }
                item.containsKey("tags") -> {
                    item.getStringList("tags").firstOrNull()
                }
                else -> null
            }
                ?.split(Regex(";"))
                ?.dropLastWhile(String::isEmpty)
                ?.toTypedArray()
                ?.firstOrNull()
                ?.let { id ->
                    try {
                        id.toLong()
                    } catch (e: Exception) {
                        null
                    }
                }
        val hash =
            CommonUtils.combineHashLong(
                System.currentTimeMillis(),
                item
            )

        return Pair2(tagId, hash)
    }

    /**
     * Puts the id in front of the parent path with ";", so paths read from leaf to root. If only
     * one side is non-null, that side is returned alone; both null gives null. Example: ("12", 34)
     * gives "34;12".
     */
    fun joinIdPath(parentPath: String?, id: Long?): String? {
        val branchId = id?.toString()
        if (parentPath != null) {
            if (branchId != null) {
                return branchId + ";" + parentPath
            }
        }
        return branchId ?: parentPath
    }

    /**
     * Recurses through nested "categories" and adds the path of each child that itself added
     * nothing, meaning a leaf. Returns true if anything was added below node. A leaf whose path is
     * null ends the walk with NullPointerException. Duplicate paths are kept once because names is
     * a set.
     */
    fun collectCategoryNames(
        names: MutableSet<String>,
        node: TypedValues,
        branchPath: String?
    ): Boolean {
        var found = false
        if (node.containsKey("categories")) {
            val children = node.getMapList<Any>("categories")
            for (child in children) {
                val branch = TypedValues(child, false)
                val childId = readTagId(branch).first
                val childPath = joinIdPath(branchPath, childId)
                if (!collectCategoryNames(names, branch, childPath)) {
                    if (childPath != null) {
                        names.add(childPath)
                        found = true
                    } else {
                        throw NullPointerException()
                    }
                } else {
                    found = true
                }
            }
        }
        return found
    }
}
