/*
 * A title-only tab of kind CONFIGURABLE_TARGETS. Its equality rests on targetType alone, so
 * neither the title text read from the context nor the selection flags play any part in matching
 * tabs.
 */
package com.talrerel.quadenix.android.models.tabs

import android.content.Context
import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The tab of the configurable targets (the parts a shade or accessory can go on), shown first
 * while the in-app configurator has no target yet.
 */
class TargetsTabItem(context: Context, val targetType: ConfigOpenRequest.TargetType) :
    TabItemContent(Kind.CONFIGURABLE_TARGETS) {

    // Read once: the tab outlives no configuration change of its context.
    private val title: String = context.getString(R.string.part_chooser_targets)

    override val hasTitle: Boolean
        get() = true

    override val hasIcon: Boolean
        get() = false

    /**
     * Returns the string read at construction; a later locale change does not update it.
     */
    override fun title(): String = title

    /**
     * 0 for no drawable, matching hasIcon being false.
     */
    override fun iconRes(): Int = 0

    // One targets tab at most is kept: all of one target type are the same tab.
    override fun equals(other: Any?): Boolean = other is TargetsTabItem && other.targetType == targetType

    /**
     * Hashes targetType alone, matching equals.
     */
    override fun hashCode(): Int = targetType.hashCode()
}
