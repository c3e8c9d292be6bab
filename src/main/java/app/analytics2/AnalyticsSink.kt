/*
 * Declares the receiver of analytics output and the keys that events are built from. An Event
 * takes its name from its type and stamps the user id when created. Callers then fill its string
 * params, through setCategory, setAction and the EventField keys, and its long params before
 * passing it to send. setField carries values outside any event, such as the markerless support
 * level.
 */
package app.analytics2

import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.catalog.tasks.UserInfoCache

/**
 * Analytics keys
 */
interface AnalyticsSink {
    fun onUserIdChanged(secondaryUserId: String?)
    fun setField(name: String, value: String)
    fun send(event: Event)

    @Suppress("unused")
    enum class AppEvent(val analyticsKey: String) {
        CREATE_PROJECT("createProject"),
        PRODUCT_SEARCH("productSearch"),
        RATING_BAD("ratingBad"),
        RATING_GOOD("ratingGood"),
        SEND_CART("sendCart"),
        SEND_CART_TO_WEBVIEW("sendCartToWebview"),
        SEND_WEB_FORM("sendWebForm"),
        SEND_QUOTE("sendQuote"),
        SHARE_SCREENSHOT("shareScreenshot"),
        START("start")
    }

    /**
     * Each actionTextId is the params key under which Analytics.putProductFields and putPartFields
     * store product and part details; Event's init writes USER_ID.
     */
    enum class EventField(val actionTextId: String) {
        PRODUCT_ID("product_id"),
        PRODUCT_REF("product_ref"),
        PRODUCT_NAME("product_name"),
        PRODUCT_FAMILY("product_family"),
        PART_ID("part_id"),
        PART_REF("part_ref"),
        PART_NAME("part_name"),
        PART_FAMILY("part_family"),
        USER_ID("user_id")
    }

    enum class EventType(val event: String) {
        TALREREL_ACTION("inn_action"),
        TALREREL_TIMING("inn_timing")
    }

    enum class EventCategory(val analyticsKey: String) {
        APPLICATION("application"),
        CONFIGURATOR("configurator"),
        PRODUCT("product")
    }

    /**
     * Action events carry each key as their action param, and timing events carry it as their
     * variable param; Analytics picks the MODE_ entries from a mode's ordinal.
     */
    enum class EventAction(val analyticsKey: String) {
        ACCESSORY("accessory"),
        BOOKMARK_ADDED("bookmark_added"),
        BOOKMARK_REMOVED("bookmark_removed"),
        DATASHEET("datasheet"),
        MODE_360("360"),
        MODE_AR("AR"),
        MODE_FREEZE("freeze"),
        MODE_FREEZE_PRECOMPUTED("freezePrecomputed"),
        SHADE("shade"),
        THEME("theme")
    }

    @Suppress("unused")
    enum class CompatibilityEvent(val analyticsKey: String) {
        MARKERLESS_COMPATIBILITY("markerless")
    }

    enum class SupportLevel(val analyticsKey: String) {
        SUPPORTED("supported"),
        UNSUPPORTED("unsupported"),
        UNKNOWN("unknown")
    }

    class Event(type: EventType) {
        val name: String = type.event
        /**
         * It is a var because the delegating tracker replaces it with a copy whose values are cut
         * to 100 characters before sending.
         */
        var params: MutableMap<String, String> = mutableMapOf()
        /**
         * These are not cut like params; timing events store their elapsed milliseconds here under
         * value.
         */
        val longParams: MutableMap<String, Long> = mutableMapOf()

        init {
            // Throws if DataLayer.instance is null or USER_INFOS is not a UserInfoCache;
            // secondaryUserId wins over userId, and nothing is set when both are null.
            DataLayer.instance!!.get(DataType.USER_INFOS).let { (it as UserInfoCache).apply { ensureLoaded() } }.userInfo?.run {
                secondaryUserId ?: userId
            }?.let { params[EventField.USER_ID.actionTextId] = it }
        }

        fun setAction(action: String?) {
            // A null argument removes any earlier action instead of storing null; setCategory
            // below follows the same rule.
            action?.let { params["action"] = it } ?: params.remove("action")
        }

        fun setCategory(category: String?) {
            category?.let { params["category"] = it } ?: params.remove("category")
        }
    }
}
