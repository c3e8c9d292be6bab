/*
 * Styles applied to recap and mail text, either plain or as HTML. BOLD, ITALIC and BOLD_EMAIL are
 * the same constants under other names.
 */
package com.talrerel.quadenix.core.model.enums.application

/** Text styles that `ModelApp.formatText` applies to recap and mail texts. */
enum class FormatType {
    BOLDS,
    BOLDS_AS_HTML,
    ITALICS,
    ITALICS_AS_HTML;

    companion object {
        // Names the recap and mail code uses for the same styles; a mail is HTML.
        @JvmField val BOLD = BOLDS
        @JvmField val ITALIC = ITALICS
        @JvmField val BOLD_EMAIL = BOLDS_AS_HTML
    }
}
