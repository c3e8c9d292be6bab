package app.project.state

/**
 * Represents all the possible states of display for a button.
 */
internal enum class ButtonVisibility(val isButtonDisplayed: Boolean) {
    /**
     * Hidden is the only state where the button is not displayed; Enabled and Disabled both show
     * it.
     */
    Hidden(false),
    Enabled(true),
    Disabled(true);
}
