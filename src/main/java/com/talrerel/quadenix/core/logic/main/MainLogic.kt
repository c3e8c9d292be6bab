/*
 * A singleton that hands out Session and Finalizer objects over the host fetched from
 * AppController at each call. It holds the state they share: the registered views and the help
 * step.
 */
package com.talrerel.quadenix.core.logic.main

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost

/**
 * Entry point of the configurator's logic for the screens that show it: the running [session]
 * and the [finalizer] of its project. Both stand over the app's configurator, the
 * [ConfiguratorHost] that [AppController] builds at start.
 */
object MainLogic {

    /** The views registered with the session, kept across the session objects handed out. */
    internal val views: MutableSet<Any> = java.util.concurrent.CopyOnWriteArraySet()

    /** The index of the step-by-step help step the screen shows. */
    @Volatile
    internal var helpStep: Int = 0

    /**
     * The host is looked up on every call, so new Session and Finalizer objects use the current
     * interface store; the cast throws if it is not a ConfiguratorHost.
     */
    private fun host(): ConfiguratorHost = AppController.getInterfaceStore() as ConfiguratorHost

    fun session(): Session = Session(host())

    fun finalizer(): Finalizer = Finalizer(host())
}
