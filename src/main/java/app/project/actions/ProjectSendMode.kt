/*
 * Each constant fixes whether a picture goes with the sent project and where: DOCUMENT for PRINT,
 * MAIL_WITH_PDF and QUOTE_FORM_WITH_PDF, and ATTACHMENT for MAIL only.
 */
package app.project.actions

/**
 * How a project is sent from the configurator, as the app's sender style resource picks it.
 */
enum class ProjectSendMode(
    /** The picture of the configurator the sent project carries, or null when it carries none. */
    val screenshotType: ScreenshotType? = null
) {
    PRINT(ScreenshotType.DOCUMENT),
    MAIL_WITH_PDF(ScreenshotType.DOCUMENT),
    MAIL(ScreenshotType.ATTACHMENT),
    /**
     * Constants without an argument, such as this one, take the null default, so they carry no
     * picture.
     */
    CONNECTOR,
    WEBVIEW_CART,
    WEBVIEW_FORM,
    QUOTE_FORM,
    QUOTE_FORM_WITH_PDF(ScreenshotType.DOCUMENT),
    SPI_FORM,
    FURNITURE_LINK;

    /** Where the configurator's picture goes in what is sent. */
    enum class ScreenshotType {
        /** Laid out in the PDF document. */
        DOCUMENT,

        /** Joined to the mail as an image. */
        ATTACHMENT
    }
}
