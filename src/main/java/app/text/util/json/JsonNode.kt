/*
 * Wraps one value from org.json (a JSONObject, a JSONArray, a boxed primitive, a string, or
 * JSONObject.NULL) and reads it by member name. Lookups come in two kinds. childrenByName groups
 * each member's values into lists, flattening array members into their elements, and is built
 * once, on first use. The firstChild family returns the member as a single node and turns a
 * missing member or json null into null. The typed readers convert only through Number, so a
 * member holding text gives null instead of a parsed number.
 */
package app.text.util.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * One value of a parsed json text, read by name the way the project export is laid out: an
 * object's members are its children, and a member holding an array stands for one child per
 * element ([children]) while [firstChild] gives the member itself.
 */
class JsonNode(private val value: Any?) {

    /**
     * The children of an object by member name (an array member gives its elements); empty for
     * any other value.
     */
    val childrenByName: Map<String, List<JsonNode>> by lazy {
        // The LinkedHashMap keeps the names in the order keys() yields them.
        val result = LinkedHashMap<String, List<JsonNode>>()
        if (value is JSONObject) {
            for (name in value.keys()) {
                val member = value.opt(name)
                // An array member such as [1, 2] becomes two child nodes. Any other member, json
                // null included, becomes a single child.
                result[name] = if (member is JSONArray) JsonNode(member).asArray() else listOf(JsonNode(member))
            }
        }
        result
    }

    /**
     * Elements of an array, members of an object, 0 for a plain value.
     */
    val size: Int
        get() = when (value) {
            is JSONArray -> value.length()
            is JSONObject -> value.length()
            else -> 0
        }

    /**
     * An unknown name gives an empty list, never null, as does a member holding an empty array.
     */
    fun children(name: String): List<JsonNode> = childrenByName[name].orEmpty()

    /**
     * The member [name]; throws when the object has none.
     */
    fun firstChild(name: String): JsonNode =
        firstChildOrNull(name) ?: throw IllegalArgumentException("No json member \"$name\"")

    /**
     * The member [name], or null when it is missing or json null.
     */
    fun firstChildOrNull(name: String): JsonNode? {
        // opt returns null for a missing name, and a node that is not an object has no names at
        // all.
        val member = (value as? JSONObject)?.opt(name)
        return if (member == null || member == JSONObject.NULL) null else JsonNode(member)
    }

    /**
     * toString is called on the raw value: the number 3 gives "3", and a nested object gives its
     * json text.
     */
    fun firstChildAsString(name: String): String? = firstChildOrNull(name)?.value?.toString()

    /**
     * Only numbers convert, and they are truncated: 2.9 gives 2 both as a Long and as an Int,
     * while the text "5" gives null.
     */
    fun firstChildAsLong(name: String): Long? = (firstChildOrNull(name)?.value as? Number)?.toLong()

    fun firstChildAsInt(name: String): Int? = (firstChildOrNull(name)?.value as? Number)?.toInt()

    fun firstChildAsFloat(name: String): Float? = (firstChildOrNull(name)?.value as? Number)?.toFloat()

    /**
     * getString, getLong and getInt read exactly as their firstChildAs counterparts do.
     */
    fun getString(name: String): String? = firstChildAsString(name)

    fun getLong(name: String): Long? = firstChildAsLong(name)

    fun getInt(name: String): Int? = firstChildAsInt(name)

    /**
     * The elements of an array; none for any other value.
     */
    fun asArray(): List<JsonNode> =
        (value as? JSONArray)?.let { array -> (0 until array.length()).map { JsonNode(array.opt(it)) } }.orEmpty()

    /**
     * A json boolean, or the text "true"; false for anything else.
     */
    fun asBoolean(): Boolean = value == true || value == "true"

    /**
     * A number read as a float; throws for any other value.
     */
    fun asFloat(): Float = (value as? Number)?.toFloat()
        ?: throw IllegalArgumentException("Json value $value is not a number")
}
