// Stand-in for florent37's inline-activity-result (com.github.florent37.inlineactivityresult),
// which no registry here serves: the request that a headless fragment starts for result.
package com.github.florent37.inlineactivityresult.request

import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Something to start for result from a fragment, which then receives the result in its
 * onActivityResult. Parcelable, as it travels in the fragment's arguments.
 */
abstract class Request : Parcelable {
    /** Starts the request from [fragment], whose onActivityResult gets [requestCode] back. */
    abstract fun execute(fragment: Fragment, requestCode: Int)
}
