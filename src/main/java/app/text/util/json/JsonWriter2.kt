/*
 * Builds a JSONObject tree and serialises it at the end. A stack of open objects starts with the
 * root, and every put goes into the top of the stack. beginObject pushes a new member object and
 * endObject pops it; putArray pushes each element object while its step writes into it. Calls must
 * therefore pair up: members written after an unmatched beginObject land in the nested object, and
 * end() serialises whatever the root holds at that moment.
 */
package app.text.util.json

import app.text.util.step.JsonWriterStep
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a json text member by member, the way the project export writes it: members go into the
 * object open last ([beginObject] opens one inside it, [endObject] closes it), and [end] gives the
 * text of the whole. A null value is written as json null, which [JsonNode] reads back as missing.
 */
class JsonWriter2 private constructor() {
    private val root = JSONObject()
    /**
     * The stack never drops below the root: endObject refuses to pop it, and putArray pops only
     * what it pushed.
     */
    private val open = ArrayDeque<JSONObject>().apply { addLast(root) }

    private fun put(name: String, value: Any?) {
        // Null becomes JSONObject.NULL, because JSONObject.put with a null value removes the name
        // instead of writing it. A name written twice into the same object keeps only the last
        // value.
        open.last().put(name, value ?: JSONObject.NULL)
    }

    fun writeInt(name: String, value: Int?) = put(name, value)

    /** Writes [value] as a whole number (a count kept as a float is written without its fraction). */
    fun putInt(name: String, value: Number?) = put(name, value?.toInt())

    fun putLong(name: String, value: Long?) = put(name, value)

    fun putFloat(name: String, value: Float?) = put(name, value)

    fun putBoolean(name: String, value: Boolean?) = put(name, value)

    fun putString(name: String, value: String?) = put(name, value)

    /** Writes [values] as an array of plain values (a position's x, y, z for example). */
    fun putValues(name: String, values: List<Any?>) {
        val array = JSONArray()
        // Null elements are written as json null, so every value keeps its index: [1, null, 3]
        // stays three long.
        values.forEach { array.put(it ?: JSONObject.NULL) }
        put(name, array)
    }

    /** Writes [items] as an array of objects, each written by [step]. */
    fun <T> putArray(name: String, items: Collection<T>, step: JsonWriterStep<JsonWriter2, T>) {
        val array = JSONArray()
        for (item in items) {
            val element = JSONObject()
            // The element object is pushed before the step runs, so the step's puts land in it.
            open.addLast(element)
            try {
                step.write(this, item)
            } finally {
                // finally pops the element even when the step throws, keeping the stack in line
                // with the objects open.
                open.removeLast()
            }
            array.put(element)
        }
        // The member is written after all the items, so an empty collection gives an empty array,
        // not a missing member.
        put(name, array)
    }

    /** Opens the object member [name]: the members written next go into it. */
    fun beginObject(name: String) {
        val member = JSONObject()
        // The member is attached to its parent before it is pushed, so it appears in the output
        // even if endObject is never called.
        put(name, member)
        open.addLast(member)
    }

    /** Closes the object opened last. */
    fun endObject() {
        // Requiring more than one open object protects the root: a surplus endObject throws
        // IllegalStateException instead of emptying the stack.
        check(open.size > 1) { "No json object to end" }
        open.removeLast()
    }

    /** The json text of everything written. */
    fun end(): String = root.toString()

    companion object {
        @JvmStatic
        fun create(): JsonWriter2 = JsonWriter2()
    }
}
