package util.collections

/** The receiver alone in a list (a single item where a list is taken). */
fun <T> T.wrap(): List<T> = listOf(this)
