/*
 * Names, as the FileType values, the three kinds of file written for a stored capture: the photo,
 * the original photo and the camera parameters.
 */
package datalayer.local.files

/**
 * The files a stored capture keeps beside its project.
 */
object CaptureFiles {
    /**
     * Which of a capture's files to write: the photo shown, the photo as taken, and the camera
     * parameters it was taken with.
     */
    enum class FileType {
        PHOTO,
        ORIGINAL_PHOTO,
        CAMERA_PARAMETERS
    }
}
