/*
 * Click handler that hands its fixed configuration item to the configurator's selectItem through
 * AppController's interface store, whatever view was clicked.
 */
package app.cart

import android.view.View
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import app.analytics2.AppController

internal class ConfigurationItemClickListener(private val item: ConfigurationViewItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppController.getInterfaceStore().configurator().selectItem(item)
    }

}
