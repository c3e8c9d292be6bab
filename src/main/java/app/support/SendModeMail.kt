package app.support

import app.project.actions.ProjectSendMode

// For DirectSenderStyles.kt.
/**
 * Whether a project sent this way goes by mail (with or without its PDF), so that a direct send
 * can use the plain mail instead.
 */
fun ProjectSendMode.enableMail(): Boolean =
    this == ProjectSendMode.MAIL || this == ProjectSendMode.MAIL_WITH_PDF
