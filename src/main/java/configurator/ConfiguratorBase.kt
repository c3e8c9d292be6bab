/*
 * Keeps a fixed list of options, each with an index, a view id resource, a string key and an
 * optional value, and stores the user's choice in the app preferences. Subclasses supply the
 * items, the preference key and a default mode resource. Every public method first calls
 * ensureLoaded, which fills three lookup maps from createItems on first use. saveSelected stores
 * the key of the item at an index, and getSelected reads that key back, falling back to the item
 * named by the default mode resource.
 */
package configurator

import android.content.Context
import android.util.TypedValue
import androidx.annotation.IdRes
import app.secure.prefs.AppParameters

/*
 * Base class for index-based configuration options.
 * The selected option is stored in the app preferences by its key.
 */
abstract class ConfiguratorBase<T> {
    /**
     * LinkedHashMap keeps the createItems order when iterating; byResId, byKey and byIndex are
     * always filled together by ensureLoaded.
     */
    val byResId: MutableMap<Int, Item> = LinkedHashMap()
    val byKey: MutableMap<String, Item> = LinkedHashMap()
    val byIndex: MutableMap<Int, Item> = LinkedHashMap()

    // Default mode resource, used when no selection is stored in the preferences.
    abstract fun getModeResId(): Int

    fun resolveFromResource(context: Context): Item {
        ensureLoaded()
        val modeResourceId = getModeResId()
        val value = TypedValue()
        // With resolveRefs true, the value follows references, so resourceId is the id the mode
        // resource finally points to.
        context.resources.getValue(modeResourceId, value, true)
        // Throws NullPointerException if that id belongs to no item.
        return byResId[value.resourceId]!!
    }

    fun ensureLoaded() {
        // If createItems returns an empty list, the maps stay empty and every call rebuilds them.
        if (!byResId.isEmpty() && !byKey.isEmpty()) {
            return
        }
        val items = createItems()
        for (item in items) {
            // A duplicate resId, key or index overwrites the earlier item in that map.
            byResId[item.resId] = item
            byKey[item.key] = item
            byIndex[item.index] = item
        }
    }

    fun saveSelected(context: Context, index: Int) {
        ensureLoaded()
        val prefKey = getPrefKey()
        // An index with no item throws NullPointerException.
        val item: Item = byIndex[index]!!
        val value = item.key
        AppParameters.setString(context, prefKey, value)
    }

    fun getSelected(context: Context): Item {
        ensureLoaded()
        // When byKey has no entry for the stored string, the default mode resource decides.
        return byKey[AppParameters.getString(context, getPrefKey())] ?: resolveFromResource(context)
    }

    abstract fun getPrefKey(): String
    abstract fun createItems(): List<Item>

    /**
     * An inner class, so value can use the configurator's type parameter T.
     */
    inner class Item(val index: Int, @IdRes val resId: Int, val key: String, val value: T?)
}
