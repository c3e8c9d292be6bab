/*
 * A read-only view over a ConfigurationSession: the project, saved flag, selection and price
 * visibility are read from the session on each call, so one ProjectState stays current as the
 * session changes. selectedConfigurations drops any selected id for which the session finds no
 * configuration.
 */
package com.talrerel.quadenix.core.logic.state

import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * The project the configurator shows, as the visualization screen reads it: the configurator's
 * current [session] and what it selects.
 */
class ProjectState(val session: ConfigurationSession) {

    /** Whether the screen shows the project's price, and whether the user may toggle it. */
    enum class PriceVisibility {
        /**
         * priceVisibility gives VISIBLE when session.displayedPrices() is true and HIDDEN when it
         * is false.
         */
        VISIBLE,
        HIDDEN
    }

    /**
     * A getter, not a stored copy, so it always returns the session's current project.
     */
    val project: Project get() = session.project

    /**
     * The price lists the project is priced with; empty means the catalogs' own prices, as the
     * configurator has no other list to choose from.
     */
    val priceLists: List<String> = emptyList()

    /** Whether the user saved the project. */
    fun isSaved(): Boolean = session.isSavedForUser

    /** The configurations the user selected (none when nothing or one focused is selected). */
    fun selectedConfigurations(): List<Configuration> =
        session.getSelectedConfigurationIds().mapNotNull { session.findConfiguration(it) }

    /** The single selected configuration, or null when none or several are selected. */
    fun selectedConfiguration(): Configuration? = session.singleSelectedConfiguration

    /** Prices show when the main catalog displays them (the price toggle flips that). */
    fun priceVisibility(): PriceVisibility =
        if (session.displayedPrices()) PriceVisibility.VISIBLE else PriceVisibility.HIDDEN
}
