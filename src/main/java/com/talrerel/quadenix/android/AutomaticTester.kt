/*
 * A callback interface that the start screens call at their steps (creation, stop, required
 * download, errors, results) and that chooses the screen to open through openTarget. It is reached
 * through TalrerelApplication.automaticTester, which is null outside testing, so callers check for
 * it first.
 */
package com.talrerel.quadenix.android

import android.app.Activity
import android.content.Intent

/**
 * Drives the app in automatic-testing runs: it is told of the start screens' steps and errors and
 * picks the screen to open. Installed in [TalrerelApplication.automaticTester]; none in a normal run.
 */
interface AutomaticTester {

    /** Whether the tested run uses the cached JSON catalogs. */
    val isEnabled: Boolean

    /** Opens the screen the test is about, in place of the start page. */
    fun openTarget(activity: Activity)

    fun onSplashScreenCreated(activity: Activity)

    fun onActivityStopped(activity: Activity)

    /** The splash screen found that the catalog must be downloaded first. */
    fun onDownloadRequired(activity: Activity)

    /** The splash screen shows an error; [mayBeReported] when it may go to crash reporting. */
    fun onError(activity: Activity, throwable: Throwable?, mayBeReported: Boolean)

    /**
     * Takes the same arguments as Activity.onActivityResult; data is null when the result carried
     * none.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
