/*
 * Checks the configurator's photo button end to end. The view's frame is written to a file under
 * the public pictures directory and passed to the media scanner, and the preview's share button
 * wraps that file in a chooser intent. The file is taken from the host's screenshot state, so the
 * share check compares against the very file the button produced.
 */
package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection

/** The configurator's photo button: a screenshot of the 3D view, saved and shared. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Test
    fun thePhotoButtonSavesTheViewInThePicturesAndItsPreviewSharesIt() {
        val activity = session.open3d()
        val screen = activity.window.decorView
        // Granted after the configurator opens and before the tap, since the save goes to shared
        // external pictures.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        session.tap(session.find(screen, "photo")!!)

        // The frame is saved in the app's folder of the device's pictures, and handed to the galleries.
        val file = (AppController.getInterfaceStore() as ConfiguratorHost).getScreenshotState().latestScreenshot()!!
        assertTrue(file.length() > 0)
        // The grandparent is compared, so one folder sits between the pictures directory and the
        // file.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.parentFile!!.parentFile)
        // The scanner shadow records every path it was asked to scan; the file's presence there
        // shows it was handed to the galleries.
        assertTrue(file.path in ShadowMediaScannerConnection.getSavedPaths())

        // The snackbar's "See" opens the preview, whose share hands the picture to the app the user picks.
        session.tap(session.find(screen, "See")!!)
        session.tap(activity.findViewById(R.id.fragment_visualization_screenshot_share))
        // The share starts a chooser; the send intent the user's pick receives is nested in its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/*", share.type)
        // The stream is the provider's content URI for the file, not a raw file path.
        assertEquals(TalrerelFileProvider.getUri(activity, file), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals(activity.getString(R.string.screenshot_mail_subject), share.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
