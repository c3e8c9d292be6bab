/*
 * Drives a sending as a cursor over a fixed step list. start resets the kept values and sets the
 * index to zero, each nextStep moves it on, and any index past the end yields CLEAN. The fields
 * are public so the owning screen can save and restore them under the key properties. After a
 * restore, steps is empty and is rebuilt from the app's current sender version rather than from
 * version.
 */
package com.talrerel.quadenix.android.managers.process

import app.analytics2.AppController
import app.project.actions.ProjectSendMode
import app.search.panel.ScreenHost

/**
 * One sending of the cart (SenderController) as a list of steps, chosen by the app's sender
 * version ([ProjectSendMode]): [start] gives the first step, [nextStep] the following ones, and
 * the sending ends with [Step.CLEAN], where its success callback runs. What the user filled or
 * the server answered on the way (recipient, form, result URL) is kept here, and saved with the
 * activity's state under keys of the [destination]'s screen.
 */
class ProcessManager(private val destination: ScreenHost.Destination) {

    /** What a sending does, one step after the other. */
    enum class Step {
        /** Asks the user for the app's password. */
        PASSWORD,
        /** Shows the store form (customer, store). */
        PHONE_AND_STORE,
        /** Writes the cart as a PDF document (to print). */
        DATA_EDIT,
        /** Checks the connector's account, then posts the quote to the server. */
        GENERATE_IN_APP_PDF,
        /** The connector has answered: opens its result. */
        CONNECTOR,
        /** Posts the project to the SPI connector (the furniture link then opens the page it answers). */
        SPI_CONNECTOR,
        /** Opens the page the connector answered with. */
        TRADOC_CONNECTOR,
        /** Writes the mail (and its PDF) and opens the mail app. */
        INTERNAL_SEND,
        /** Opens the web quote form of the product. */
        OPEN_FORM,
        /** Opens the web cart. */
        OPEN_WEB,
        /** The sending is over. */
        CLEAN
    }

    /** The mail's recipient, the store the customer chose in the form; null for the default one. */
    var recipient: String? = null

    /** What the customer filled in the store form, if it was shown. */
    var formResult: com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult? = null

    /** The page a connector answered with. */
    var resultUrl: String? = null

    /** The index of the current step in [steps]; -1 before [start]. */
    var step: Int = -1

    /** Set when the mail app was opened for the cart, so that coming back offers to empty it. */
    var emptyCartRequested: Boolean = false

    /** Called once when the sending ends well ([Step.CLEAN]). */
    var onSuccess: Callback? = null

    /** Called once when the sending is given up (a dialog dismissed, no mail app). */
    var onError: Callback? = null

    /** The steps of the sending started last. */
    private var steps: List<Step> = emptyList()

    /** The sender version of the sending started last, saved to rebuild [steps] after a restart. */
    var version: ProjectSendMode? = null
        /**
         * Written only by start, so it stays null until a sending starts.
         */
        private set

    /**
     * Each key is the class name, the destination's name and the field name; e.g. a destination
     * named CART gives ProcessManager.CART.STEP for stepKey.
     */
    val recipientKey: String get() = key("RECIPIENT")
    val formResultKey: String get() = key("FORM_RESULT")
    val resultUrlKey: String get() = key("RESULT_URL")
    val stepKey: String get() = key("STEP")
    val emptyCartKey: String get() = key("EMPTY_CART")

    // Scoped to the screen, so that two screens of one activity keep their own sendings.
    private fun key(name: String) = "ProcessManager.${destination.name}.$name"

    /**
     * Starts a sending the way [version] says, forgetting what the previous one kept; gives its
     * first step.
     */
    fun start(version: ProjectSendMode, onError: () -> Unit, onSuccess: () -> Unit): Step {
        this.version = version
        // The step list is fixed here for the whole sending; nextStep only moves the index over
        // it.
        this.steps = stepsOf(version)
        // Both callbacks are replaced, so a callback of an earlier sending can no longer be
        // reached through this manager.
        this.onError = Callback(onError)
        this.onSuccess = Callback(onSuccess)
        // Clears what the previous sending kept; emptyCartRequested is not reset here.
        recipient = null
        formResult = null
        resultUrl = null
        step = 0
        // steps[0] cannot be out of range, since every list from stepsOf holds at least CLEAN.
        return steps[0]
    }

    /** Moves on: the step after the current one, [Step.CLEAN] once the last one is passed. */
    fun nextStep(): Step {
        // Restored from a saved state, only the step index is known: the steps are the app's.
        if (steps.isEmpty()) steps = stepsOf(AppController.senderVersion())
        // Incremented before the lookup, so after start the first call gives steps[1]. E.g. PRINT
        // gives DATA_EDIT from start, then CLEAN on the first call, and CLEAN again on every later
        // call through getOrElse.
        step++
        return steps.getOrElse(step) { Step.CLEAN }
    }

    /** A callback run at most once by its owner, which clears it after [call]. */
    class Callback(private val block: () -> Unit) {
        /**
         * Runs the block on every call; clearing it after one call is left to the owner.
         */
        fun call() = block()
    }

    /**
     * JvmStatic lets Java callers reach stepsOf on the class itself.
     */
    companion object {
        /** The steps of a sending made the way [version] says. */
        @JvmStatic
        fun stepsOf(version: ProjectSendMode): List<Step> = when (version) {
            // The when has no else branch, so every ProjectSendMode value must be listed; every
            // list ends with CLEAN.
            ProjectSendMode.PRINT -> listOf(Step.DATA_EDIT, Step.CLEAN)
            ProjectSendMode.MAIL, ProjectSendMode.MAIL_WITH_PDF -> listOf(Step.INTERNAL_SEND, Step.CLEAN)
            // Only the connector sending starts with the password step.
            ProjectSendMode.CONNECTOR -> listOf(Step.PASSWORD, Step.GENERATE_IN_APP_PDF, Step.CONNECTOR, Step.CLEAN)
            ProjectSendMode.WEBVIEW_CART -> listOf(Step.OPEN_WEB, Step.CLEAN)
            ProjectSendMode.WEBVIEW_FORM -> listOf(Step.OPEN_FORM, Step.CLEAN)
            // Quote forms first collect the customer and store, then write the mail through
            // INTERNAL_SEND.
            ProjectSendMode.QUOTE_FORM, ProjectSendMode.QUOTE_FORM_WITH_PDF ->
                listOf(Step.PHONE_AND_STORE, Step.INTERNAL_SEND, Step.CLEAN)
            // Both the SPI form and the furniture link post through SPI_CONNECTOR; only the link
            // then opens the answered page with TRADOC_CONNECTOR.
            ProjectSendMode.SPI_FORM -> listOf(Step.PHONE_AND_STORE, Step.SPI_CONNECTOR, Step.CLEAN)
            ProjectSendMode.FURNITURE_LINK -> listOf(Step.SPI_CONNECTOR, Step.TRADOC_CONNECTOR, Step.CLEAN)
        }
    }
}
