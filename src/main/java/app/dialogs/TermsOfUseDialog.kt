/*
 * Shows the terms-of-use text with switches for analytics and crash reporting, and stores the
 * choices when the dialog is confirmed. configureBuilder inflates the layout, wraps it in a
 * TermsOfUseViews holder and sets the switches from AppParameters, or turns both on when
 * ForceEnable is set. canConfirm writes both switch values back and then reapplies tracking and
 * crash reporting. The holder lives only between configureBuilder and onDestroyView.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.analytics.AnalyticsManager
import app.secure.prefs.AppParameters
import app.showcase.BaseViewHolder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.optimumvariance.R

class TermsOfUseDialog : BaseAlertDialogFragment() {


    /**
     * Each view is looked up lazily on first access and then reused for the life of the holder.
     */
    private class TermsOfUseViews(itemView: View) : BaseViewHolder(itemView) {
        val messageText by lazy { findView(R.id.terms_of_use_dialog_text) as TextView }
        val analyticsSwitch by lazy { findView(R.id.terms_of_use_dialog_analytics_switch) as SwitchCompat }
        val crashSwitch by lazy { findView(R.id.terms_of_use_dialog_crash_switch) as SwitchCompat }

        override fun onCreate2(extras: Bundle?) {}
    }

    private var views: TermsOfUseViews? = null

    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_terms_of_use, null, false)
        views = TermsOfUseViews(rootView)


        arguments!!.let { args ->

            val forceEnable = args.getBoolean("ForceEnable", false)
            // When ForceEnable is true, both switches start checked whatever is stored. Otherwise
            // each switch takes its stored flag, read with a non-null context.
            val analyticsState: Boolean = if (forceEnable) {
                true
            } else {
                AppParameters.getBoolean(context!!, "ANALYTICS_STATE")
            }

            val crashState: Boolean = if (forceEnable) {
                true
            } else {
                AppParameters.getBoolean(context!!, "CRASH_REPORTING_STATE")
            }

            views?.apply {
                analyticsSwitch.isChecked = analyticsState
                crashSwitch.isChecked = crashState
                // The message text comes from zzds.d0, called with the holder and the terms string
                // resource.
                messageText.text = zzds.d0(this, R.string.cgu_text)
            }
        }
        builder.setView(rootView)
    }

    /**
     * Always returns true, so confirmation is never blocked. If views is null, nothing is saved.
     * Both flags are written before updateTrackingState and initCrashReporting are called.
     */
    override fun canConfirm(): Boolean {
        views?.apply {
            AppParameters.setBoolean(context, "ANALYTICS_STATE", analyticsSwitch.isChecked)
            AppParameters.setBoolean(context, "CRASH_REPORTING_STATE", crashSwitch.isChecked)
            AnalyticsManager.updateTrackingState(context.applicationContext)
            TalrerelApplication.initCrashReporting(context)
        }
        return true
    }

    /**
     * Clears the holder before the base teardown, so canConfirm and the lazy lookups cannot reach
     * a destroyed view afterwards.
     */
    override fun onDestroyView() {
        views = null
        super.onDestroyView()
    }
}
