/*
 * Lists four load depths: ALL and three REQUIRED variants.
 */
package app.configuration.bridge

enum class LoadDepth {
    ALL, REQUIRED, REQUIRED_WITH_MINIMAL_DATA, REQUIRED_WITH_PHOTOS
}
