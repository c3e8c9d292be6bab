/*
 * Lists cache states; only OK and REFRESH_RECOMMANDED report isUsable as true.
 */
package app.cache.manager

enum class CacheState
constructor(val isUsable: Boolean) {
    EMPTY(false),
    FILES_TO_DOWNLOAD(false),
    NEEDS_POST_PROCESS(false),
    OK(true),
    OUTDATED(false),
    REFRESH_RECOMMANDED(true)
}
