package com.talrerel.quadenix.android.interfaces.controllers

import app.search.panel.ScreenHost

/**
 * The barcode scanner's screen: takes the codes the camera reads and opens what they point to.
 */
interface BarcodesController : ScreenHost {

    /** True while the screen waits for a code; a code read makes it false until [init]. */
    val isReady: Boolean

    /** Makes the screen wait for a code. */
    fun init()

    /** A code was read by the camera (any thread): [code] is its raw value. */
    fun onCodeRead(code: String)
}
