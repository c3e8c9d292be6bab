package app.exception

/**
 * A file (an exported project, for instance) was written by a newer version of the app than this
 * one reads.
 */
class UnsupportedVersionException(detailMessage: String) : RuntimeException(detailMessage)
