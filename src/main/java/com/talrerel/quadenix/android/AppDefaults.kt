/*
 * Answers default values by key, one method per type, each a when over fixed key names. An
 * unlisted key throws IllegalArgumentException for booleans, floats and ints, while provideString
 * returns null for one. provideInt reads three values from the context's integer resources.
 * provideString reads the download mode from the context when it is an Activity.
 */
package com.talrerel.quadenix.android

import android.app.Activity
import android.content.Context
import app.secure.prefs.DefaultValueProvider
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The app's defaults of the app parameters that `AppParameters` does not resolve itself, for a
 * new install that has stored nothing yet; handed to the SDK as `TalrerelSdk.preferences`.
 * Unknown keys throw, as `AppParameters` does for its own.
 */
object AppDefaults : DefaultValueProvider {

    /**
     * Keys are matched as exact strings, so a misspelt key throws rather than getting a default.
     */
    override fun provideBoolean(context: Context, key: String): Boolean = when (key) {
        // Nothing is sent before the user agrees in the terms of use.
        "ANALYTICS_STATE", "CRASH_REPORTING_STATE" -> false
        // The splash screen's offline ("download all") switch starts off.
        "DOWNLOAD_ALL_SWITCH" -> false
        "DEEP_LINK_RECEIVED", "STORE_MODE", "NEVER_DISPLAY_AUTO_HELP_IN_AR", "CLOSE_BIG_LOADING",
        "RALRALIX_OUTPUT_TRANSPARENT" -> false
        "ANTIALIAS_ACTIVATION" -> true
        else -> throw IllegalArgumentException("Invalid app parameter key")
    }

    /** The 3D view opens at its framing distance. */
    override fun provideFloat(context: Context, key: String): Float = when (key) {
        "CONFIGURATOR_INITIAL_ZOOM" -> 1f
        // For the settings' AR filter rows (FilterCutoffReader): the pose filters' cutoffs (Hz)
        // start at 1 and their speed coefficients at 0, a plain low-pass filter.
        "TRANSLATION_FILTER_MINCUTOFF", "TRANSLATION_FILTER_DCUTOFF",
        "ROTATION_FILTER_MINCUTOFF", "ROTATION_FILTER_DCUTOFF" -> 1f
        "TRANSLATION_FILTER_BETA", "ROTATION_FILTER_BETA" -> 0f
        else -> throw IllegalArgumentException("Invalid app parameter key")
    }

    /** The generated pictures' size, and the angles and field of view of the 3D view's camera. */
    override fun provideInt(context: Context, key: String): Int = when (key) {
        "RALRALIX_OUTPUT_WIDTH" -> 1920
        "RALRALIX_OUTPUT_HEIGHT" -> 1080
        "RALRALIX_VIEW_ANGLE_HORIZONTAL" -> context.resources.getInteger(R.integer.configurator_camera_angle_horizontal)
        "RALRALIX_VIEW_ANGLE_VERTICAL" -> context.resources.getInteger(R.integer.configurator_camera_angle_vertical)
        "RALRALIX_FOV_FACTOR" -> context.resources.getInteger(R.integer.configurator_camera_fov_factor)
        else -> throw IllegalArgumentException("Invalid app parameter key")
    }

    /**
     * The texts the user typed last (address, company, names) and a deep link start empty; the
     * splash screen ([context]) with no download mode kept takes the one it falls back to: the
     * mode it was started for, else the app's.
     */
    override fun provideString(context: Context, key: String): String? = when {
        // The prefix test covers every LAST_ key at once, so a new one needs no entry here.
        key == "DEEP_LINK_URI" || key.startsWith("LAST_") -> ""
        // The extra's key is the package name followed by DOWNLOAD_MODE. A non-Activity context or
        // a missing extra falls through the nulls to SplashScreenActivity's default. The value
        // returned is the enum constant's name.
        key == "DOWNLOAD_MODE_ID" ->
            ((context as? Activity)?.intent?.getSerializableExtra("${context.packageName}DOWNLOAD_MODE") as Enum<*>?)?.name
                ?: SplashScreenActivity.defaultDownloadMode().name
        else -> null
    }
}
