/*
 * Receives a row's checkbox changes and pushes the new state into that ConfigurationItem and its
 * adapter's changeListeners.
 */
package app.cart

import android.widget.CompoundButton
import app.cart.ConfigurationAdapter.ConfigurationItem

class ConfigurationCheckListener(val item: ConfigurationItem) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The item's flag is updated before listeners run, so any listener reading item.checked
        // sees the new value.
        item.checked = isChecked
        item.adapter.changeListeners.forEach { l -> l.setConfigurationChecked(item.content(), isChecked) }
    }
}
