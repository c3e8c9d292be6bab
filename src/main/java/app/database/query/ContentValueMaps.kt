/*
 * Holds one row's column values in six maps keyed by column name, one map per value type, filled
 * through the put methods.
 */
package app.database.query

class ContentValueMaps {
    /**
     * These are LinkedHashMaps, so iteration follows first insertion; putting a key again replaces
     * its value, and a null value is kept as an entry.
     */
    val booleans: MutableMap<String, Boolean?> = LinkedHashMap()
    val doubles: MutableMap<String, Double?> = LinkedHashMap()
    val integers: MutableMap<String, Int?> = LinkedHashMap()
    val floats: MutableMap<String, Float?> = LinkedHashMap()
    val longs: MutableMap<String, Long?> = LinkedHashMap()
    val strings: MutableMap<String, String?> = LinkedHashMap()

    fun putBoolean(key: String, value : Boolean?) {
        booleans[key] = value
    }

    fun putDouble(key: String, value : Double?) {
        doubles[key] = value
    }

    fun putFloat(key: String, value : Float?) {
        floats[key] = value
    }

    fun putInteger(key: String, value : Int?) {
        integers[key] = value
    }

    fun putLong(key: String, value : Long?) {
        longs[key] = value
    }

    fun putString(key: String, value : String?) {
        strings[key] = value
    }
}
