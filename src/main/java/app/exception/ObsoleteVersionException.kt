package app.exception

/**
 * A file (an exported project, for instance) was written in a format older than any this app
 * still reads.
 */
class ObsoleteVersionException(detailMessage: String) : RuntimeException(detailMessage)
