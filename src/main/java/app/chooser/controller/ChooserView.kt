/*
 * Contract for a chooser screen on top of its base view: display calls plus the project it works
 * on.
 */
package app.chooser.controller

import app.chooser.ChooserBaseView
import app.tracking.Tracking.TrackingPhase
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

interface ChooserView : ChooserBaseView {
    fun showSummary(trackingPhase: TrackingPhase)
    fun refresh()
    fun setVisible(visible: Boolean)
    fun setMode(targetMode: Mode3d)
    val projectId: Long?
}
