/*
 * Unlike the checked callback, this one also passes the tapped item's position in the list.
 */
package app.search.views

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/** Told when a configuration of the recap's list is tapped (to show its recap alone). */
interface RecapListView {
    fun onConfigurationTapped(config: Configuration, itemPosition: Int)
}
