package app.cache

/**
 * Simple LRU cache which keeps track of the [maxSize] most recently accessed elements.
 *
 * When one of the last [maxSize] elements is added or accessed, it will be considered as "fresh".
 * Once the cache size reaches the provided [maxSize], elements that are not anymore "fresh" are
 * automatically evicted and unusable.
 *
 * ** Attention !!**
 *
 * This class is not thread safe. Application must ensure that calls to the [LruCache]
 * methods are synchronized.
 *
 * @param KEY key of the [contents] map.
 * @param CONTENT element type stored inside the LRU cache.
 */
class LruCache<KEY, CONTENT>(private val maxSize: Int) {
    /**
     * Ensures that only the [maxSize] most recently used items are kept into the cache.
     */
    private val recency = object : LinkedHashMap<KEY, Boolean>(
        /* initialCapacity = */ maxSize,
        /* loadFactor = */     0.75f,
        /* accessOrder = */    true
    ) {
        // With accessOrder true the eldest entry is the least recently used; dropping it from
        // contents here keeps both maps holding the same keys.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<KEY, Boolean>) =
            (size > maxSize).also { tooManyElements -> if (tooManyElements) contents.remove(eldest.key) }
    }

    /**
     * Holds the values while recency only tracks order, so a key lives in both maps or in neither.
     */
    private val contents = mutableMapOf<KEY, CONTENT>()

    /**
     * Clears the cache content.
     */
    fun clear() { recency.clear(); contents.clear() }

    /**
     * Retrieves an element from the cache, knowing its [key].
     *
     * @return corresponding element, or null.
     */
    operator fun get(key: KEY) = recency[key].let { contents[key] }

    /**
     * Retrieve an element from the cache, using the provided [creator] if the cache does not contain
     * it yet.
     *
     * @return existing or newly computed element value.
     */
    fun getOrCreate(key: KEY, creator: () -> CONTENT) =
        when {
            // Checks contents rather than recency so that reading the key does not itself touch
            // its order.
            key in contents -> {
                // An access-ordered LinkedHashMap moves a key to the newest position on get, which
                // saves it from the next eviction.
                recency[key] // Touching it to ensure it is considered as fresh.
                contents.getValue(key)
            }

            else -> {
                // The creator runs outside any lock; a second call for a missing key runs it
                // again.
                creator().also {
                    contents[key] = it
                    // Written after contents so that, if this put evicts, removeEldestEntry never
                    // drops the value that was just stored.
                    recency[key] = true
                }
            }
        }

    /**
     * Drops the element known by [key], if any, so that the next [getOrCreate] computes it again.
     */
    fun remove(key: KEY) { recency.remove(key); contents.remove(key) }

    /**
     * Inserts [item] inside the cache, known by its [key].
     */
    fun put(key: KEY, item: CONTENT) {
        // Putting an existing key replaces its value and refreshes it; with maxSize 2, putting a,
        // b, then c evicts a.
        contents[key] = item
        recency[key] = true
    }
}
