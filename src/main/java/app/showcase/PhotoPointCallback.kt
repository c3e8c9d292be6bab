/*
 * Receives the photo point just selected, or null for none.
 */
package app.showcase

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

interface PhotoPointCallback {
    fun onPhotoPointSelected(photoPoint: PhotoPointOfInformation?)
}
