/*
 * The companion builds one instance per Kind eagerly, and of returns that same instance on every
 * call, so items compare by identity. getValue cannot miss, since every Kind is mapped.
 */
package app.navigation.items

/**
 * The drawer entry an activity stands for; the drawer shows it as the current one.
 */
class NavigationItem private constructor(val kind: Kind) {
    enum class Kind {
        HOME,
        CATALOG,
        BOOKMARKS,
        PROJECTS,
        CART,
        SETTINGS,
        WEB_LINK
    }

    companion object {
        private val items = Kind.values().associateWith { NavigationItem(it) }

        @JvmStatic
        fun of(kind: Kind): NavigationItem = items.getValue(kind)
    }
}
