/*
 * Holds the recap's click handlers as shared lambdas; each ignores the clicked view and sends one
 * fixed action to the interface store.
 */
package app.visualization.ar

import android.view.View
import app.analytics2.AppController
import app.listeners.ActionListener

/**
 * The recap's bottom buttons that hand their click to the configurator as an action: add the
 * recapped selection to the cart, or send it by the main or the secondary direct sender.
 */
object RecapActions {
    /**
     * As properties of an object, each lambda is a single instance that serves every recap screen.
     */
    val addToCart: (View) -> Unit = { AppController.interfaceStore.onAction(ActionListener.Action.ADD_TO_CART) }

    val sendMain: (View) -> Unit = { AppController.interfaceStore.onAction(ActionListener.Action.DIRECT_SEND_BUTTON_MAIN) }

    val sendSecondary: (View) -> Unit = { AppController.interfaceStore.onAction(ActionListener.Action.DIRECT_SEND_BUTTON_SECONDARY) }
}
