/*
 * When a dialog is dismissed, stores true under the AR_CORE_COMPATIBILITY_POPUP key using the
 * fragment's context, ignoring the dismiss code; requireContext throws if the fragment is
 * detached.
 */
package app.visualization.ar

import android.content.DialogInterface
import app.secure.prefs.AppParameters as Preferences
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class ArCorePopupDismissListener(
    val fragment: VisualizationMainFragment,
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, errorCode: Int) {
        Preferences.setBoolean(fragment.requireContext(), "AR_CORE_COMPATIBILITY_POPUP", true)
    }
}
