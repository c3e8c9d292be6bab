package app.core

import app.storage.CoreComponent

/**
 * Usual component class.
 */
interface AppComponent : CoreComponent {

    /**
     * Callback for when the component is created.
     */
    fun onCreate()

    /**
     * Tells whether the two values count as in range for this component.
     */
    fun isInRange(a: Int, b: Int): Boolean
    /**
     * Attaches [database] to this component.
     */
    fun attachDatabase(database: DatabaseSession)
}
