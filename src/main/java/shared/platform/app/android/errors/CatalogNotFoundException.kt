package shared.platform.app.android.errors

/**
 * A catalog a link names is not in the catalog cache. The message is the one shown to the user;
 * the cause tells which catalog was looked for.
 */
class CatalogNotFoundException(message: String, cause: Throwable?) : RuntimeException(message, cause)
