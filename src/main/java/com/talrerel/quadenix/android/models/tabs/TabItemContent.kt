/*
 * The base of the chooser tabs. Each subclass fixes its kind and says whether it shows a title and
 * an icon. Tabs sort by kind, then by title. The selected and compact flags are mutable, and no
 * shown subclass uses them in its equality.
 */
package com.talrerel.quadenix.android.models.tabs

import androidx.annotation.DrawableRes

/**
 * What one tab of the part chooser shows (title and/or icon) and which kind of page it opens.
 * The chooser container marks one tab selected and the others compact on each refresh.
 */
abstract class TabItemContent(val kind: Kind) : Comparable<TabItemContent> {

    /** Kind of page the tab opens. */
    enum class Kind {
        /** The synthetic first tab: selecting it only dismisses the search of the shown page. */
        MAIN_MENU,

        /** The list of configurable targets, shown while a target is still to be chosen. */
        CONFIGURABLE_TARGETS,

        /** One chooser (accessories, shades of one entry, themes). */
        CHOOSER
    }

    /** Whether the tab is the selected one. */
    var selected: Boolean = false

    /** Whether the tab is drawn compact (beside others) rather than expanded. */
    var compact: Boolean = false

    /**
     * Subclasses return constants here, while title() and iconRes() give what is shown.
     */
    abstract val hasTitle: Boolean
    abstract val hasIcon: Boolean

    abstract fun title(): String?

    @DrawableRes
    abstract fun iconRes(): Int

    /** Tabs order by kind (main menu, targets, choosers), then by title. */
    override fun compareTo(other: TabItemContent): Int {
        // The declaration order of Kind drives the sort: MAIN_MENU, then CONFIGURABLE_TARGETS,
        // then CHOOSER.
        val order = kind.compareTo(other.kind)
        // A null title compares as the empty string, ahead of any titled tab of the same kind.
        // String.compareTo is case-sensitive, so "Zinc" sorts before "apple".
        return if (order != 0) order else (title() ?: "").compareTo(other.title() ?: "")
    }
}
