package com.talrerel.quadenix.android.activities

import android.app.Application
import android.content.Intent
import android.net.Uri
import host.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A QR code link, opened once the catalog is downloaded, goes to its target. */
@RunWith(RobolectricTestRunner::class)
class LinkActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val session = Session(app)

    @Before
    fun start() {
        session.start()
        session.logIn()
    }

    @After
    fun stop() = session.stop()

    @Test
    fun aDatasheetLinkOpensTheFurnituresDatasheet() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("optimumvariance://open?deepLinkType=datasheet_opening&catalogId=1&furnitureId=100"))
            .setClass(app, LinkActivity::class.java)
        val activity = Robolectric.buildActivity(LinkActivity::class.java, link).setup().get()
        session.settle()
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertEquals(listOf(CatalogActivity::class.java.name), opened.map { it.component?.className }.filter { it != HomeActivityPortrait::class.java.name })
    }
}
