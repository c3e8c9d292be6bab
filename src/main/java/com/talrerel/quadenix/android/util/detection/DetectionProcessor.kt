/*
 * Gives the vision detector one tracker per barcode. A tracker forwards only the raw value of a
 * code it sees for the first time, posting it to the main looper so the controller runs on the UI
 * thread.
 */
package com.talrerel.quadenix.android.util.detection

import android.os.Handler
import android.os.Looper
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController

/**
 * Makes the tracker of each barcode the detector finds: a code seen for the first time is handed
 * to [controller] on the main thread (the detector runs on its own thread).
 */
class DetectionProcessor : MultiProcessor.Factory<Barcode> {

    /** The barcode screen told of the codes; null while the fragment is gone. */
    @Volatile
    var controller: BarcodesController? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun create(item: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        override fun onNewItem(id: Int, item: Barcode) {
            val code = item.rawValue
            // The controller is read when the post runs, not when the code was found, so a code
            // posted after the controller was cleared is dropped.
            mainHandler.post { controller?.onCodeRead(code) }
        }
    }
}
