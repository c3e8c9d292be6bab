/*
 * Turns a scanned code into an opened link. bind2 gives the screen its activity, init arms it, and
 * onCodeRead sends the first code read to LinkActivity and closes the scanner.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.net.Uri
import app.activities.base.BaseActivity
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController

/**
 * The barcode screen of [BarcodeActivity]: a code read is an app link (the QR codes of the
 * products), opened by [LinkActivity] as any link is; the scanner closes behind it. One code is
 * opened per [init], so a code held before the camera does not open twice.
 */
class BarcodesScreen : BarcodesController {

    private var activity: BaseActivity? = null

    override var isReady = false
        private set

    override fun init() {
        isReady = true
    }

    override fun bind2(activity: BaseActivity) {
        this.activity = activity
    }

    override fun unbind() {
        activity = null
    }

    /**
     * Example: when two codes are read back to back, only the first opens; the second finds
     * isReady false and is dropped until init runs again. After unbind, every read is ignored.
     */
    override fun onCodeRead(code: String) {
        val activity = activity ?: return
        if (!isReady) return
        isReady = false
        activity.startActivity(Intent(activity, LinkActivity::class.java).setData(Uri.parse(code)))
        activity.finish()
    }
}
