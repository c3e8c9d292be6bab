package app.cache

/**
 * Open lazy holder giving access to the underlying [value].
 *
 * @param creator calculates the desired [value].
 */
open class Lazy<T>(private var creator: () -> T) {

    /**
     * Value starts null and nothing in this class fills it from creator.
     */
    @Volatile var value: T? = null
}
