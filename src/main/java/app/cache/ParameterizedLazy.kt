package app.cache

/**
 * Parameterized version of [Lazy] passing a parameter to the [creator] function.
 *
 * @param creator calculates the desired [value] given a [creatorParameter] if it is null.
 */
open class ParameterizedLazy<T, A>(private var creator: ((A) -> T)?) {
    /**
     * Null means not computed yet, so a creator that returns null is invoked again on every call.
     */
    @Volatile var value: T? = null
        private set

    /**
     * @return the already computed value, failing if it has not been computed yet.
     */
    fun requireValue(): T = value!!

    /**
     * Double-checked locking: the volatile read skips the lock once a value exists.
     */
    fun valueFor(creatorParameter: A): T =
        value ?: synchronized(this) {
            // Clearing creator after the first success frees whatever it captured; a later call
            // that still finds value null fails on creator!!.
            value ?: creator!!.invoke(creatorParameter).also {
                value = it
                creator = null
            }
        }

    // For AppComponentFactory.kt and ConfiguratorDelegate.kt.
    /** Same as [valueFor]: the value, computed from [creatorParameter] on the first call. */
    fun instance(creatorParameter: A): T = valueFor(creatorParameter)
}
