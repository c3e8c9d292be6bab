/*
 * A no-argument function that starts BarcodeActivity from the activity captured at construction,
 * with no extra flags, each time it is invoked.
 */
package app.activities.base

import android.app.Activity
import android.content.Intent
import com.talrerel.quadenix.android.activities.BarcodeActivity

class StartBarcodeAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, BarcodeActivity::class.java)
        activity.startActivity(intent)
    }
}
