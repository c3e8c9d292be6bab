package shared.platform.app.android.errors

/**
 * A link the app was opened with that it cannot open: unknown link type, or missing or invalid
 * parameters. The message is the one shown to the user.
 */
class WrongLinkException(message: String) : RuntimeException(message)
