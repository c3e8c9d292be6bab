/*
 * Hosts the barcode scanner. At construction, the init block puts a BarcodesScreen factory into
 * ScreenHost's shared registry. getVisibleScreens then adds the BARCODES destination to the base's
 * list, and onCreate adds the camera fragment once under FRAGMENT_TAG.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.activities.base.BaseActivity
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

/**
 * The barcode scanner screen (the home's SCAN shortcut starts it): hosts the barcodes screen and
 * its camera fragment.
 */
class BarcodeActivity : BaseActivity() {
    /**
     * Adds to the base's list rather than replacing it, so the base's own screens stay visible.
     */
    override fun getVisibleScreens() = super.getVisibleScreens().apply {
        add(ScreenHost.Destination.BARCODES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag check stops a second fragment being added when the activity is recreated.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            addFragment(BarCodeFragment(), FRAGMENT_TAG)
        }
    }

    // The barcodes screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        // Assignment replaces any earlier entry for this key, so each new activity instance writes
        // the same factory again.
        ScreenHost.factories[ScreenHost.Destination.BARCODES] = { BarcodesScreen() }
    }

    private companion object {
        const val FRAGMENT_TAG = "BarCodeFragmentTag"
    }
}
