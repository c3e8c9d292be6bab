/*
 * Every method has an empty default body, so an implementing screen overrides only the calls it
 * reacts to.
 */
package com.talrerel.quadenix.android.interfaces.controllers.datasheet

/**
 * What a datasheet's album tells the screens that show it: its photos changed, or the fullscreen
 * album is to open at a photo or to close. Each screen takes the calls it shows something for.
 */
interface AlbumListener {
    fun onAlbumChanged() {}

    fun showAlbum(position: Int) {}

    fun hideAlbum() {}
}
