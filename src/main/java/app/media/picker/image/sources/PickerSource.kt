/*
 * Two constants; an exhaustive when over PickerSource needs a branch for each.
 */
package app.media.picker.image.sources

/** Where an image picker takes its image from: a new photo from the camera, or the gallery. */
enum class PickerSource {
    CAMERA,
    GALLERY,
}
