/*
 * Holds the single app set-up that the SDK reads through static accessors. initialize wraps the
 * app's texts, files and controller in a Model kept in a volatile companion field. Every other
 * accessor goes through instance(), so any call before initialize throws IllegalStateException.
 * The instance forwards text calls to ModelApp and keeps a reference-mode override that scripts
 * set and reset.
 */
package com.talrerel.quadenix.core.model.application

import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode

/**
 * The SDK's access point to the app: the texts of [ModelApp], the files of [FileApp] and the
 * controller ([ControllerInterface]) it was initialised with. It is set up once at start by
 * [initialize]; every accessor throws until then.
 */
class Model private constructor(
    internal val app: ModelApp,
    private val fileApp: FileApp,
    private val controller: ControllerInterface,
) {
    /** Set by scripts that render references their own way; null follows the app's mode. */
    @Volatile
    private var referencesModeOverride: ReferencesMode? = null

    /** The localized text for [label]. */
    fun text(label: Strings): String = app.text(label)

    /** [toFormat] wrapped in the markup of [formatType]. */
    fun formatText(formatType: FormatType, toFormat: String): String = app.formatText(formatType, toFormat)

    /** The reference mode in force: the one set by [setReferenceMode], else the app's. */
    fun referencesMode(): ReferencesMode = referencesModeOverride ?: app.referencesMode()

    companion object {
        // Volatile so a Model set on one thread is seen by others without a lock; a second
        // initialize simply replaces it.
        @Volatile
        private var current: Model? = null

        /**
         * Sets up the SDK with the app's files ([storage]), texts and settings ([session]) and
         * controller. A later call replaces the earlier set-up.
         */
        @JvmStatic
        fun initialize(storage: FileApp, session: ModelApp, controller: ControllerInterface) {
            // The constructor takes the app first, so session goes in as app and storage as
            // fileApp.
            current = Model(session, storage, controller)
        }

        /** The model set up by [initialize]. */
        @JvmStatic
        fun instance(): Model =
            current ?: throw IllegalStateException("Model.initialize has not been called")

        /** The app's files. */
        @JvmStatic
        fun files(): FileApp = instance().fileApp

        /** The app's controller. */
        @JvmStatic
        fun controller(): ControllerInterface = instance().controller

        /**
         * Flips the price display of the main catalog: [displayed] is whether prices are shown
         * now. Does nothing while no main catalog is downloaded.
         */
        @JvmStatic
        fun togglePriceDisplay(displayed: Boolean) {
            val model = instance()
            // Stores the opposite of displayed: prices shown (true) saves false and hides them;
            // with no main catalog the let block is skipped.
            model.controller.mainCatalog()?.let { catalog -> model.app.setPriceDisplay(catalog, !displayed) }
        }

        /** Forces [mode] until [resetReferenceMode]. */
        @JvmStatic
        fun setReferenceMode(mode: ReferencesMode) {
            // Kept on the current instance, so a later initialize drops the override together with
            // the old Model.
            instance().referencesModeOverride = mode
        }

        /** Goes back to the app's reference mode. */
        @JvmStatic
        fun resetReferenceMode() {
            instance().referencesModeOverride = null
        }
    }
}
