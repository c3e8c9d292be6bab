/*
 * Lets callbacks attach and detach, and reports a changed photo point, possibly null, together
 * with its source callback.
 */
package app.showcase

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

interface PhotoPointListener {
    fun attachListener(callback: PhotoPointCallback)

    fun detachListener(callback: PhotoPointCallback)

    fun onPointChanged(
        source: PhotoPointCallback?,
        photoPointOfInformation: PhotoPointOfInformation?
    )
}
