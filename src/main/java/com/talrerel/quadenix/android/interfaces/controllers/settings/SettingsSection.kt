package com.talrerel.quadenix.android.interfaces.controllers.settings

import com.talrerel.quadenix.android.interfaces.controllers.SettingsController

/** The sections of the settings that other screens open (SettingsActivity.createIntent). */
typealias SettingsSection = SettingsController.SettingsSectionMarker
