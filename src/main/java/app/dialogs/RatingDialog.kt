/*
 * Drives a multi-step rating prompt inside one custom view, swapping text, buttons and click
 * handlers in place. configureBuilder looks up the views, fills the cause radio group and shows
 * the first step. showCauseStep, showRealStep and RatingCauseClickListener later rewrite the same
 * views for the following steps. Each step change calls beginTransition first, so the text and
 * visibility changes that follow animate together. The setters do nothing for a view missing from
 * the layout, and a null text hides the matching button.
 */
package app.dialogs

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.configurator.load.PreferencesAccess
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import unnamed.RatingChoiceClickListener
import unnamed.RatingNoOpListeners
import unnamed.RatingRealListeners

class RatingDialog : BaseAlertDialogFragment() {
    var choicesGroup: RadioGroup? = null
    /**
     * Built once on first use and shared by every step change: a 200 ms automatic transition that
     * slows toward its end.
     */
    private val transition = lazy { AutoTransition().setDuration(200).setInterpolator(DecelerateInterpolator()) }
    var choicesView: View? = null
    var closeButton: TalrerelButton? = null
    var laterButton: TalrerelButton? = null
    var messageView: TalrerelTextView? = null
    var container: ViewGroup? = null
    var negativeButton: TalrerelButton? = null
    var positiveButton: TalrerelButton? = null

    companion object {
        /**
         * In the cause step the radio options become visible and send goes to
         * RatingCauseClickListener. Close and later take their handlers from RatingNoOpListeners,
         * and the close button is hidden because its text is null.
         */
        fun showCauseStep(dialog: RatingDialog) {
            dialog.beginTransition()
            dialog.setMessageText(R.string.sentence_rating_cause_title)
            dialog.setPositiveButtonText(R.string.send)
            dialog.setNegativeButtonText(R.string.close)
            dialog.setLaterButtonText(R.string.next_time)
            dialog.setCloseButtonText(null)
            if (dialog.choicesView != null) dialog.choicesView!!.visibility = View.VISIBLE
            if (dialog.positiveButton != null) dialog.positiveButton!!.setOnClickListener(RatingCauseClickListener(dialog))
            if (dialog.negativeButton != null) dialog.negativeButton!!.setOnClickListener(RatingNoOpListeners.negative)
            if (dialog.laterButton != null) dialog.laterButton!!.setOnClickListener(RatingNoOpListeners.later)
        }

        /**
         * In this step yes, no and later are wired to RatingRealListeners and the options are
         * hidden. The close button's visibility is left as the previous step set it.
         */
        fun showRealStep(dialog: RatingDialog) {
            dialog.beginTransition()
            dialog.setMessageText(R.string.sentence_rating_real)
            dialog.setPositiveButtonText(R.string.yes)
            dialog.setNegativeButtonText(R.string.no)
            dialog.setLaterButtonText(R.string.next_time)
            if (dialog.choicesView != null) dialog.choicesView!!.visibility = View.GONE
            if (dialog.positiveButton != null) dialog.positiveButton!!.setOnClickListener(RatingRealListeners.positive)
            if (dialog.negativeButton != null) dialog.negativeButton!!.setOnClickListener(RatingRealListeners.negative)
            if (dialog.laterButton != null) dialog.laterButton!!.setOnClickListener(RatingRealListeners.later)
        }
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null) as ViewGroup
        container = dialogView
        choicesView = dialogView.findViewById(R.id.dialog_rating_choices)
        choicesGroup = dialogView.findViewById(R.id.dialog_rating_choices_group)
        messageView = dialogView.findViewById(R.id.dialog_rating_message)
        positiveButton = dialogView.findViewById(R.id.dialog_rating_positive)
        negativeButton = dialogView.findViewById(R.id.dialog_rating_negative)
        laterButton = dialogView.findViewById(R.id.dialog_rating_later)
        closeButton = dialogView.findViewById(R.id.dialog_rating_close)
        // Six causes are added in this order, and the last one, OTHER, is checked so a send
        // without a pick still has a cause.
        if (choicesGroup != null) {
            addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_download, PreferencesAccess.ReportCategory.DOWNLOAD_PROBLEMS)
            addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_missing_products, PreferencesAccess.ReportCategory.MISSING_PRODUCTS)
            addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_ar, PreferencesAccess.ReportCategory.AR_PROBLEMS)
            addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_purchase, PreferencesAccess.ReportCategory.MISSING_PURCHASE)
            addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_bug, PreferencesAccess.ReportCategory.BUGS)
            choicesGroup?.check(addCauseOption(choicesGroup!!, R.string.sentence_rating_cause_other, PreferencesAccess.ReportCategory.OTHER))
        }
        // In the initial step, yes and no both go to RatingChoiceClickListener, told apart by the
        // index 0 or 1, and later reports RATING_TEST_LATER.
        beginTransition()
        setMessageText(R.string.sentence_rating_test)
        setPositiveButtonText(R.string.yes)
        setNegativeButtonText(R.string.no)
        setLaterButtonText(R.string.next_time)
        setCloseButtonText(null)
        if (choicesView != null) choicesView!!.visibility = View.GONE
        if (positiveButton != null) positiveButton!!.setOnClickListener(RatingChoiceClickListener(0, this))
        if (negativeButton != null) negativeButton!!.setOnClickListener(RatingChoiceClickListener(1, this))
        if (laterButton != null) laterButton!!.setOnClickListener(RatingTestLaterListener)
        builder.setView(dialogView)
    }

    // Adds a radio option tagged with its cause and returns the option's view id
    @IdRes
    fun addCauseOption(group: RadioGroup, @StringRes textRes: Int, cause: PreferencesAccess.ReportCategory): Int {
        // The vertical padding of 6 dp is converted to pixels and truncated; at a density of 1.5
        // this gives 9 px top and bottom.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, group.context.resources.displayMetrics).toInt()
        val radio = AppCompatRadioButton(context)
        radio.text = zzds.b0(this, textRes)
        radio.tag = cause
        radio.setPaddingRelative(0, padding, 0, padding)
        group.addView(radio)
        // The id is read after addView because RadioGroup gives a child with no id a generated one
        // as it is added; the caller can pass this id to check.
        return radio.id
    }

    fun beginTransition() {
        // beginDelayedTransition records the current layout and animates the changes made after
        // it, so it must come before a step's setters. Without a container, nothing is animated.
        if (container != null) TransitionManager.beginDelayedTransition(container!!, transition.value)
    }

    /**
     * Null hides the close button, while a string resource sets its text and shows it; the other
     * button setters follow the same rule.
     */
    fun setCloseButtonText(@StringRes text: Int?) {
        if (closeButton != null) {
            if (text == null) {
                closeButton!!.visibility = View.GONE
            } else {
                closeButton!!.text = zzds.b0(this, text)
                closeButton!!.visibility = View.VISIBLE
            }
        }
    }

    fun setLaterButtonText(@StringRes text: Int?) {
        if (laterButton != null) {
            if (text == null) {
                laterButton!!.visibility = View.GONE
            } else {
                laterButton!!.text = zzds.b0(this, text)
                laterButton!!.visibility = View.VISIBLE
            }
        }
    }

    fun setMessageText(@StringRes textRes: Int) {
        // Unlike the button setters, the message has no hidden state and always takes a text.
        if (messageView != null) messageView!!.text = zzds.b0(this, textRes)
    }

    fun setNegativeButtonText(@StringRes text: Int?) {
        if (negativeButton != null) {
            if (text == null) {
                negativeButton!!.visibility = View.GONE
            } else {
                negativeButton!!.text = zzds.b0(this, text)
                negativeButton!!.visibility = View.VISIBLE
            }
        }
    }

    fun setPositiveButtonText(@StringRes text: Int?) {
        if (positiveButton != null) {
            if (text == null) {
                positiveButton!!.visibility = View.GONE
            } else {
                positiveButton!!.text = zzds.b0(this, text)
                positiveButton!!.visibility = View.VISIBLE
            }
        }
    }
}
