package com.talrerel.quadenix.android.models.settings

import app.ui.rows.SettingsText

/**
 * The "about" row of the settings: shows the company's site, which a click opens
 * (SettingsFragment.onItemClicked2).
 */
class WebsiteRow(id: Int, label: String, address: String) : SettingsText(id, label, address)
