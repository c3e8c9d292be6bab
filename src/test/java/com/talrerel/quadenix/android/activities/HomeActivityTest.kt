/*
 * Opens the portrait home on a set screen configuration and swipes its pager to the last page. It
 * then touches a point of the interactive photo and follows that point's popup to the catalog
 * datasheet. The qualifiers fix the screen size and density, so the touch coordinates land on the
 * same point in every run.
 */
package com.talrerel.quadenix.android.activities

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import android.view.View
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home's slides, on the phone the start plays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeActivityTest {
    /**
     * Robolectric's application, passed to the Session rule.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Test
    fun aPointOfTheTrendsPhotoShowsItsFurnitureWhoseDatasheetOpens() {
        // The controller is kept so the home's state can be saved through it later.
        val controller = Robolectric.buildActivity(HomeActivityPortrait::class.java, session.home).setup()
        val home = controller.get().also { session.settle() }
        val screen = home.window.decorView
        // Two swipes bring the trend, the last page, on screen; a finger on its first point (x 120, y 340 of the photo).
        val pager = home.findViewById<View>(R.id.fragment_home_pager)
        // Each touch drags from the pager's centre to its left edge at mid height, which is a
        // swipe to the next page.
        repeat(2) { session.touch(pager, pager.width / 2f to pager.height / 2f, 0f to pager.height / 2f) }
        session.touch(home.findViewById(R.id.fragment_interactivephoto_photo), 135f to 385f)
        assertNotNull(session.find(screen, "Meuble bas 60"))
        // The popup shows the furniture's name and price.
        assertNotNull(session.find(screen, "249.00 €"))
        // The home's state, the point's furniture in it, is written as when the app goes to the background.
        Parcel.obtain().run { writeBundle(Bundle().also { controller.saveInstanceState(it) }); recycle() }
        // Its information button opens the furniture's datasheet.
        session.tap(home.findViewById(R.id.item_popup_infos))
        // The intent started by the information button is read from the home's shadow.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, intent.component?.className)
        // Building the catalog from that intent must show the datasheet, which has the furniture's
        // reference.
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get().also { session.settle() }
        assertNotNull(session.find(catalog.window.decorView, "MB-060"))
    }
}
