/*
 * A single callback, called with one of the two PickerSource values.
 */
package app.media.picker.image.listeners

import app.media.picker.image.sources.PickerSource

/** Told which image source the user chose in the picker's source dialog. */
interface SourceListener {
    fun onSourceSelected(source: PickerSource)
}
