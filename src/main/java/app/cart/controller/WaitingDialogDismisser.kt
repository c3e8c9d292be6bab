/*
 * Closes the waiting UI opened for a dialog type: either the AR help loading image in the overlay,
 * or the dialog fragment found by its tag. It applies the same AR-availability downgrade as
 * WaitingDialogShower, so both resolve the same type and tag.
 */
package app.cart.controller

import android.view.View
import app.configurator.model.DialogManager.DialogType
import app.dialogs.BaseAlertDialogFragment
import app.secure.prefs.AppParameters
import app.visualization.ar.HideLoadingRunnable as ArLoadingRunnable
import com.talrerel.quadenix.android.optimumvariance.R

internal class WaitingDialogDismisser(
    val screen: MainScreenFragment,
    private val dialogType: DialogType

) : () -> Unit {
    override fun invoke() {
        val controller = screen.overlayState
        val activity = screen.baseActivity!!
        var validDialogType = dialogType
        // When IS_AR_CORE_AVAILABLE is true, AR help is treated as LOADING; for example,
        // LOADING_WITH_AR_HELP then looks up the tag WaitingDialogTagLOADING.
        if (validDialogType == DialogType.LOADING_WITH_AR_HELP && AppParameters.instance.getBoolean(
                activity, "IS_AR_CORE_AVAILABLE"
            )
        ) {
            validDialogType = DialogType.LOADING
        }
        if (validDialogType == DialogType.LOADING_WITH_AR_HELP) {
            val container = controller.overlayLayout.container
            val loadingImage =
                container?.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)
            // The runnable is built only when loadingImage was found, and that requires a non-null
            // container, so this !! does not throw.
            loadingImage?.post(ArLoadingRunnable(container!!, loadingImage))
        } else {
            val dialog = (activity.supportFragmentManager.findFragmentByTag(
                "WaitingDialogTag" + validDialogType.name
            ) as BaseAlertDialogFragment?)
            if (dialog != null) {
                // A missing dialog is ignored; a dialog that is not resumed uses
                // dismissAllowingStateLoss, which avoids the exception a plain dismiss raises
                // after state is saved.
                if (dialog.isResumed) {
                    dialog.dismiss()
                } else {
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
    }


}
