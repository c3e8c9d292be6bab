// Stand-in for florent37's inline-activity-result (com.github.florent37.inlineactivityresult),
// which no registry here serves: the request that starts an activity for result.
package com.github.florent37.inlineactivityresult.request

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Starts [intent] for result. The result comes back to the fragment's onActivityResult (under
 * Robolectric, a test delivers it through the activity's shadow).
 */
class RequestActivityForResult(private val intent: Intent) : Request() {

    override fun execute(fragment: Fragment, requestCode: Int) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RequestActivityForResult> {
            override fun createFromParcel(source: Parcel) = RequestActivityForResult(
                source.readParcelable(Intent::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<RequestActivityForResult>(size)
        }
    }
}
