/*
 * Applies loaded targets on the chooser view. Safe calls skip storing them when the controller or
 * shadeChooser is null.
 */
package app.ui.chooser.targets

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class TargetsLoadedAction(pending: PendingTargetsUpdate) : (Chooser_Base.ChooserHolder) -> Unit {

    val pending = pending
    override fun invoke(holder: Chooser_Base.ChooserHolder) {
        this.pending.filter.chooser.chooserController?.shadeChooser?.optionables = this.pending.targetList
        // onDone runs before the loading view hides.
        this.pending.onDone()
        holder.loadingView.hide()
    }
}
