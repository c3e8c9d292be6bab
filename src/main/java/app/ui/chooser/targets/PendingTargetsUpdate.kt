/*
 * Holds a loaded target list and a completion callback until the chooser's view can run them.
 * Invoking it schedules TargetsLoadedAction, which reads these fields.
 */
package app.ui.chooser.targets

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserBaseSectionLoader

class PendingTargetsUpdate(
    targetList: List<*>,
    onDone: () -> Unit,
    filter: ChooserBaseSectionLoader,
    holder: Chooser_Base.ChooserHolder
) : Function0<Unit> {

    val targetList = targetList
    val onDone = onDone
    val filter = filter

    override fun invoke() {
        this.filter.chooser.runOnView(TargetsLoadedAction(this))
    }
}
