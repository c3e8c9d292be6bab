/*
 * Holds version settings as mutable fields with defaults: the three URLs start empty, and each
 * switch starts on or off as listed, which is the value any field left unset keeps.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * The app version settings the server sends (version row): URLs and the switches of features.
 */
class Version {
    var displayedMarkerUrl: String = ""
    var markerUrl: String = ""
    var videoUrl: String = ""
    var displayAdvancedSettings: Boolean = false
    /**
     * On by default: cart, both point-of-information switches, both buttons, the interactive menu,
     * AR on rooms and multimeuble without room; every other switch starts off.
     */
    var displayCart: Boolean = true
    var displayMainCategories: Boolean = false
    var displayPoic: Boolean = true
    var displayPoii: Boolean = true
    var displayPrimaryButton: Boolean = true
    var displayProjects: Boolean = false
    var displaySecondaryButton: Boolean = true
    var displayWebLinkIn3d: Boolean = false
    var displayWip: Boolean = false
    var enableArOnRooms: Boolean = true
    var enableDefaultShadeCategory: Boolean = false
    var enableI3dbVersion: Boolean = false
    var enableInteractiveMenu: Boolean = true
    var enableMultimeuble: Boolean = false
    var enableMultimeubleWithoutRoom: Boolean = true
    var enablePoiHiding: Boolean = false
    var enableProApp: Boolean = false
    var enableUserCaptures: Boolean = false
}
