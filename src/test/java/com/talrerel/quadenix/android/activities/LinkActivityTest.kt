/*
 * Feeds deep-link intents to LinkActivity, and a scanned code to BarcodeActivity, then checks
 * which activities they start or whether they refuse the link. LinkActivity is built from an
 * explicit view intent whose URI carries the link type and the catalog and furniture ids. The
 * scanner test creates the preview surface by hand, then hands a barcode to the camera source it
 * started.
 */
package com.talrerel.quadenix.android.activities

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A QR code link, opened once the catalog is downloaded or read by the scanner, goes to its target. */
@RunWith(RobolectricTestRunner::class)
class LinkActivityTest {
    /**
     * Robolectric's application, used to address intents and grant the camera permission.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Test
    fun aDatasheetLinkOpensTheFurnituresDatasheet() {
        // setClass makes the view intent explicit, so it reaches LinkActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("optimumvariance://open?deepLinkType=datasheet_opening&catalogId=1&furnitureId=100"))
            .setClass(app, LinkActivity::class.java)
        val activity = Robolectric.buildActivity(LinkActivity::class.java, link).setup().get()
        session.settle()
        // generateSequence reads started intents until nextStartedActivity returns null, so every
        // intent the link started is collected.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        // The home may be started as well and is filtered out, which leaves exactly one started
        // catalog activity.
        assertEquals(listOf(CatalogActivity::class.java.name), opened.map { it.component?.className }.filter { it != HomeActivityPortrait::class.java.name })
    }

    @Test
    fun aLinkOfNoKnownKindIsRefusedWithTheAppsMessage() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("optimumvariance://open?deepLinkType=unknown&catalogId=1"))
            .setClass(app, LinkActivity::class.java)
        val activity = Robolectric.buildActivity(LinkActivity::class.java, link).setup().get()
        session.settle()
        // An unknown link type starts nothing, finishes the activity and shows this toast.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
        assertEquals("This link cannot be opened.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aScannedCodeIsOpenedAsALink() {
        // The scanner starts its camera only once this permission is granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java).setup().get()
        session.settle()
        // The camera preview's surface, which a device creates.
        fun surface(view: android.view.View): android.view.SurfaceView? = view as? android.view.SurfaceView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { surface(group.getChildAt(it)) } }
        // The first SurfaceView under the decor view is the preview. Its shadow provides the
        // holder that the callbacks are registered on.
        val holder = shadowOf(surface(scanner.window.decorView)!!).fakeSurfaceHolder
        // Every callback is told that the surface exists. The loop runs over a copy, so the
        // callback list can change while it runs.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val code = "optimumvariance://open?deepLinkType=datasheet_opening&catalogId=1&furnitureId=100"
        // showBarcodes must return true for the scanned link.
        assertTrue(CameraSource.started!!.showBarcodes(Barcode(code)))
        session.settle()
        val opened = shadowOf(scanner).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, opened.component?.className)
        // The scanner forwards the scanned text unchanged as the data of the LinkActivity intent.
        assertEquals(code, opened.dataString)
    }
}
