package app.configurator.buttons

import android.view.View
import app.configurator.buttons.ToolbarButtons.ButtonId
import java.io.Serializable

/**
 * Serializable, but view and menuView are Android views and are not meant to survive
 * serialization.
 */
class MenuButton(
	val key: ButtonId,
) : Serializable {

	/** Key of the [ButtonMenu] this button is attached to. */
	var parentKey: ButtonId? = null
	var enabled: Boolean = true
	var displayed: Boolean = true
		private set

	/** Made visible or invisible, and clickable or not, by [setDisplayed]. */
	var view: View? = null
	var menuView: View? = null


	fun attachToGroup(menu: ButtonMenu) {
		this.parentKey = menu.groupKey
	}


	fun clearViews() {
		this.menuView = null
		this.view = null
	}


	/**
	 * Sets enabled directly, while displayed also goes through setDisplayed so the view is
	 * updated.
	 */
	fun show() {
		this.enabled = true
		this.setDisplayed(displayed = true)
	}

	fun setDisplayed(displayed: Boolean) {
		this.displayed = displayed
		this.view?.let {
			// INVISIBLE rather than GONE keeps the space taken by the view.
			it.visibility = if (displayed) View.VISIBLE else View.INVISIBLE
			it.isClickable = displayed
		}
	}


	override fun toString(): String = this.key.toString()
}
