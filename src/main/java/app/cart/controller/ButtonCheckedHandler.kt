/*
 * Checked-change callback that stores the new checked flag in DownloadStateStore, using the
 * button's context.
 */
package app.cart.controller

import android.widget.CompoundButton
import app.download.DownloadStateStore

internal object ButtonCheckedHandler : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, isChecked: Boolean) {
        DownloadStateStore.setState(button.context, isChecked)
    }
}
