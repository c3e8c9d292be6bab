/*
 * Hosts the settings fragment in its own activity, optionally opened at one section given by the
 * caller. createIntent stores that section as an extra, and onCreate passes it, with the
 * SETTINGS_IN_ACTIVITY destination, to a new SettingsFragment. The same destination is added to
 * the inherited settings sections, and its controller factory is put into ScreenHost.factories
 * when the activity is constructed.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.quadenix.android.activities.fragments.SettingsFragment
import app.analytics.AnalyticsManager
import app.analytics.AnalyticsManager.ScreenName
import app.activities.base.BaseActivity
import app.navigation.items.NavigationItem
import com.talrerel.quadenix.android.interfaces.controllers.settings.SettingsSection
import app.search.panel.ScreenHost

class SettingsActivity : BaseActivity() {

    override fun getSettingsSections() = super.getSettingsSections().apply {
        add(ScreenHost.Destination.SETTINGS_IN_ACTIVITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the tagged fragment, so the lookup finds
        // it and no second copy is added.
        supportFragmentManager.findFragmentByTag("SettingsFragmentTag") ?: addFragment(
            SettingsFragment.newInstance(
                ScreenHost.Destination.SETTINGS_IN_ACTIVITY,
                intent.getSerializableExtra("SettingsSectionMarker") as SettingsSection?
            ),
            "SettingsFragmentTag"
        )
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.trackScreen(ScreenName.SETTINGS)
    }

    override fun onStart() {
        // Assigned before super.onStart, so it is already in place when BaseActivity.onStart runs.
        navigationItem = NavigationItem.of(NavigationItem.Kind.SETTINGS)
        super.onStart()
    }

    // For the settings screen: its controller is made by ScreenHost's registry, registered before
    // onStart looks it up.
    init {
        // Each new instance writes the same key again, replacing the previous factory.
        ScreenHost.factories[ScreenHost.Destination.SETTINGS_IN_ACTIVITY] = { destination ->
            app.cart.controller.SettingsController(destination)
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(parent: Activity, sectionMarker: SettingsSection?) = Intent(
            parent,
            SettingsActivity::class.java
        ).also {
            // Null sections are left out of the intent, which onCreate's nullable cast reads back
            // as null.
            if (sectionMarker != null) it.putExtra("SettingsSectionMarker", sectionMarker)
        }
    }
}
