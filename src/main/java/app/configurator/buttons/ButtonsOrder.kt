/*
 * Toolbar ordering variants; cached holds the last resolver result, otherwise null.
 */
package app.configurator.buttons

enum class ButtonsOrder {
	GENERIC,
	MONSIEUR_MEUBLE,
	;

	companion object {
		var cached: ButtonsOrder? = null
	}
}
