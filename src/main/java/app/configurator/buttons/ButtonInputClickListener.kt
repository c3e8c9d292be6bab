/*
 * Click listener that sends its fixed button's buttonInput to the interface store on every click,
 * whatever view was clicked.
 */
package app.configurator.buttons

import android.view.View
import app.analytics2.AppController
import app.configurator.buttons.ToolbarButtons.ButtonId

class ButtonInputClickListener(private val buttonId: ButtonId) : View.OnClickListener {
	override fun onClick(v: View?) {
		AppController.getInterfaceStore()
			.onAction(buttonId.buttonInput)
	}
}
