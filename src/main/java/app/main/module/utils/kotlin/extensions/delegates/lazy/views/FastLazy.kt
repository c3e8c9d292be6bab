package app.main.module.utils.kotlin.extensions.delegates.lazy.views

/**
 * A lazy value for the views of a view holder: looked up once, on first use, always from the main
 * thread, so without the synchronization of [lazy]'s default mode.
 */
fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
