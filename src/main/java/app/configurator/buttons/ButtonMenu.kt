/*
 * Chooses which buttons of one toolbar group appear, and in what order, from the enabled and
 * displayed flags of the main, optional extra and child MenuButtons plus the opened state.
 * buildLayout needs a view on each chosen button. reset drops those views, and replaceKeys swaps
 * every button for the instance a lookup returns for its key.
 */
package app.configurator.buttons

import app.configurator.buttons.ToolbarButtons.ButtonId
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

/**
 * Groups [MenuButton]s under a main button.
 * With an extra button, the group acts as a menu that can be opened or closed.
 */
class ButtonMenu(
	/** Assigned as [MenuButton.parentKey] of the buttons attached to this menu. */
	val groupKey: ButtonId,
	private var mainButton: MenuButton?,
	private var extraButton: MenuButton?,
) {
	/**
	 * Fixed at construction, so replaceKeys does not recompute it.
	 */
	val hasExtraButton = this.extraButton != null
	var opened = false
	/**
	 * Filled by callers, since init attaches only the main and extra buttons and not the children.
	 */
	val children: MutableList<MenuButton> = mutableListOf()

	init {
		// The main button is required, so a null one throws here.
		this.mainButton!!.attachToGroup(this)
		this.extraButton?.attachToGroup(this)
	}

	fun buildLayout(): TalrerelButtonLayout.ButtonGroup {
		val layoutButtons: MutableList<TalrerelButtonLayout.ButtonEntry> = mutableListOf()
		val candidateButtons = mutableListOf<MenuButton>().also {
			this.children.filter { it.enabled && it.displayed }
				.let(it::addAll)
		}
		val menuButtons = mutableListOf<MenuButton>()
		// With an extra button, no visible child gives the main button, hidden. Several children
		// give the main button when closed, or the extra button plus all children when opened.
		// Exactly one child gives just that child.
		if (hasExtraButton) {
			when {
				candidateButtons.isEmpty() -> {
					mainButton!!.enabled = true
					mainButton!!.setDisplayed(displayed = false)
					menuButtons.add(mainButton!!)
				}
				candidateButtons.count() > 1 -> {
					if (opened) {
						extraButton!!.setDisplayed(displayed = true)
						menuButtons.add(extraButton!!)
						menuButtons.addAll(candidateButtons)
					} else {
						mainButton!!.setDisplayed(displayed = true)
						menuButtons.add(mainButton!!)
					}
				}
				else -> {
					menuButtons.addAll(candidateButtons)
				}
			}
		} else {
			// Without an extra button, the main button leads when enabled, followed by every
			// visible child; if nothing qualifies, the main button is added hidden.
			if (mainButton!!.enabled) {
				menuButtons.add(this.mainButton!!)
			}
			menuButtons.addAll(candidateButtons)
			if (menuButtons.isEmpty()) {
				mainButton!!.enabled = true
				mainButton!!.setDisplayed(displayed = false)
				menuButtons.add(mainButton!!)
			}
		}

		if (menuButtons.isNotEmpty()) {
			layoutButtons.add(toLayoutButton(menuButtons.first()))
		}
		// The first button stays first and the rest are added in reverse order, so [main, a, b]
		// yields main, b, a.
		for (i in menuButtons.count() - 1 downTo 1) {
			layoutButtons.add(toLayoutButton(menuButtons[i]))
		}

		return TalrerelButtonLayout.ButtonGroup(groupKey, layoutButtons)
	}

	fun toLayoutButton(menuButton: MenuButton)
		: TalrerelButtonLayout.ButtonEntry {
		// The button's view must already be set, or the !! throws.
		val layoutButton = TalrerelButtonLayout.ButtonEntry(menuButton.view!!, menuButton.key)
		// A button that is disabled or hidden is still included, but it is flagged for animation.
		if (!(menuButton.enabled && menuButton.displayed)) {
			layoutButton.animate = true
		}
		return layoutButton
	}

	/**
	 * @param closeOnly whether to only discard references of menus,
	 *                  and not children.
	 */
	fun reset(closeOnly: Boolean) {
		// With closeOnly and no extra button, nothing is cleared. With closeOnly and an extra
		// button, the main and extra views are cleared. A full reset also clears the children's
		// views.
		if (!closeOnly || hasExtraButton) {
			mainButton!!.clearViews()
			extraButton?.clearViews()
		}
		if (closeOnly) return
		children.forEach { it.clearViews() }
	}

	/**
	 * @return the buttons of this menu.
	 * @param onlyDisplayed whether to omit buttons that are not displayed.
	 */
	fun getButtons(onlyDisplayed: Boolean): List<MenuButton> {
		// With an extra button only the children are returned; otherwise the main button comes
		// first.
		val buttons = if (hasExtraButton) children else listOf(this.mainButton!!) + children
		return if (onlyDisplayed) buttons.filter { it.displayed } else buttons
	}

	fun replaceKeys(lookup: (ButtonId) -> MenuButton) {
		// Views are cleared before the swap, so the replaced instances keep no views.
		this.reset(closeOnly = false)
		this.mainButton = this.mainButton?.key?.let(lookup)
		this.extraButton = this.extraButton?.key?.let(lookup)
		val replaced = this.children.map { lookup(it.key) }
		this.children.clear()
		this.children.addAll(replaced)
	}

	override fun toString(): String {
		val status = if (!this.hasExtraButton) ""
		else if (this.opened) "Opened menu : " else "Closed menu : "
		return status + this.mainButton!!.toString()
	}
}
