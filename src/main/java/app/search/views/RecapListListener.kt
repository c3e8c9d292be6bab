/*
 * selected is true when the item is checked; the configuration identifies the item, and no
 * position is given.
 */
package app.search.views

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/** Told when a configuration of the recap's list is checked or unchecked (counted or not). */
interface RecapListListener {
    fun setConfigurationChecked(config: Configuration, selected: Boolean)
}
