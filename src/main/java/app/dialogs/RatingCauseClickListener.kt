/*
 * Handles the send tap on the rating dialog's cause step. It logs a bad rating with the chosen
 * cause, then turns the dialog into a feedback message with only a close button.
 */
package app.dialogs

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import app.analytics2.Analytics
import app.analytics2.AnalyticsSink
import app.configurator.load.PreferencesAccess
import com.talrerel.quadenix.android.optimumvariance.R

class RatingCauseClickListener(val owner : RatingDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If the checked id does not resolve to a tagged radio button, the cause falls back to
        // OTHER.
        val selected = owner.choicesGroup?.findViewById<View>(owner.choicesGroup?.checkedRadioButtonId!!) as AppCompatRadioButton?
        val cause = selected?.tag as PreferencesAccess.ReportCategory? ?: PreferencesAccess.ReportCategory.OTHER

        Analytics.trackAppEvent(AnalyticsSink.AppEvent.RATING_BAD, cause.analyticsKey)

        // Switches the dialog to the feedback step
        owner.beginTransition()
        owner.setMessageText(R.string.sentence_rating_feedback)
        if (owner.choicesView != null) owner.choicesView!!.visibility = View.GONE
        owner.setPositiveButtonText(null)
        owner.setNegativeButtonText(null)
        owner.setLaterButtonText(null)
        owner.setCloseButtonText(R.string.close)
        // Close now reports the unhappy-accept action through RatingUnhappyAcceptListener.
        if (owner.closeButton != null) owner.closeButton!!.setOnClickListener(RatingUnhappyAcceptListener)
    }
}
