package app.project.actions

/**
 * How a project is sent from the configurator, as the app's sender style resource picks it.
 */
enum class ProjectSendMode {
    PRINT,
    MAIL_WITH_PDF,
    MAIL,
    CONNECTOR,
    WEBVIEW_CART,
    WEBVIEW_FORM,
    QUOTE_FORM,
    QUOTE_FORM_WITH_PDF,
    SPI_FORM,
    FURNITURE_LINK
}
