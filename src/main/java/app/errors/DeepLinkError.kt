package app.errors

/**
 * The error of a link the app could not open: a [CausedException] with the message shown to the
 * user and the link service's error as cause.
 */
typealias DeepLinkError = CausedException
