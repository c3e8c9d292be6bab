/*
 * Click listener that puts contrast, luminosity and saturation back to their resource defaults.
 * Each default is read from its fraction resource and saved to AppParameters under its own key.
 * Only when the interface store is ready is it then reset, reloaded and made to apply the changes,
 * in that order. Last, the owner's settings items are refreshed so the shown values follow.
 */
package app.cart.controller

import android.util.TypedValue
import android.view.View
import app.analytics2.AppController
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.optimumvariance.R

internal class ContrastResetListener(
    private val owner: SettingsController
) : View.OnClickListener {

    override fun onClick(dialog: View) {
        // The true third argument makes getValue resolve references, so a default that points at
        // another resource yields the final value.
        val contrast = owner.appContext.resources.run {
            TypedValue().apply {
                getValue(
                    R.fraction.inn_contrast_default_value,
                    this,
                    true
                )
            }
        }.float
        val luminosity = owner.appContext.resources.run {
            TypedValue().apply {
                getValue(
                    R.fraction.inn_luminosity_default_value,
                    this,
                    true
                )
            }
        }.float
        val saturation = owner.appContext.resources.run {
            TypedValue().apply {
                getValue(
                    R.fraction.inn_saturation_default_value,
                    this,
                    true
                )
            }
        }.float
        AppParameters.setFloat(owner.appContext, "CONTRAST_VALUE", contrast)
        AppParameters.setFloat(owner.appContext, "LUMINOSITY_VALUE", luminosity)
        AppParameters.setFloat(owner.appContext, "SATURATION_VALUE", saturation)
        // When the store is not ready, only the saved parameters change.
        if (AppController.interfaceStore.isReady) {
            AppController.interfaceStore.resetStores()
            AppController.interfaceStore.reloadFromServer()
            AppController.interfaceStore.applyConfigurationChanges()
        }
        owner.refreshSettingsItems()
    }

}
