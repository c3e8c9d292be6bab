/*
 * Holds the types a mail is written with. Mail is the finished result. Style picks plain text or
 * an HTML document and supplies that document's style sheet. PartMode and SubjectMode choose how
 * parts and the subject are worded. Options bundles these with fileUrl, which turns a device file
 * into an address the HTML can use, and adds three mutable settings. The introduction and courtesy
 * settings default to true and the form result to null, so callers change only what they need
 * after construction.
 */
package com.talrerel.quadenix.core.app.generators.mail

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.File

/**
 * Writes the mails the cart is sent with (SenderController builds their body from the cart's
 * recaps): the [Mail] itself, and the [Options] it is written with.
 */
interface MailGenerator {

    /** A mail: its [subject], text [body], the HTML made into a PDF (if any) and the files joined. */
    class Mail(
        val subject: String,
        val body: String,
        val html: String?,
        val attachments: List<File>
    )

    /** How the mail's content is laid out. */
    enum class Style {
        /** A plain text mail. */
        MAIL_CLASSIC,
        /** A plain text mail with the customer's details after the introduction. */
        MAIL_USER_INFO_AFTER_INTRO,
        /** A plain text mail with the customer's details before the closing words. */
        MAIL_USER_INFO_BEFORE_COURTESY,
        /** A plain text mail with the customer's details after the closing words. */
        MAIL_USER_INFO_AFTER_COURTESY,
        /** An HTML document (made into a PDF), one titled block per project. */
        HTML,
        /** An HTML document with the catalog's logo and the user's details. */
        HTML_POLDEM,
        /** An HTML document laid out as a table of the ordered products. */
        HTML_STRESSLESS;

        /**
         * Exactly the three HTML styles; isForMail is its negation, so every other style counts as
         * plain text.
         */
        fun isHtml(): Boolean = this == HTML || this == HTML_POLDEM || this == HTML_STRESSLESS

        /** Whether it is the mail's own text (no HTML document). */
        fun isForMail(): Boolean = !isHtml()

        /** The style sheet put at the top of an HTML document; null for plain mails. */
        fun css(): String? = when (this) {
            // Each HTML style carries its own fixed style sheet, and the plain styles fall to the
            // else branch and get null. This one sets a sans-serif font and keeps project images
            // within the page width.
            HTML -> "<style>body{font-family:sans-serif;}h2{font-size:1.3em;}.project-img{max-width:100%;}</style>"
            // Adds a height cap for the logo image and a grey colour for the user-info block.
            HTML_POLDEM -> "<style>body{font-family:sans-serif;}.logo-img{max-height:80px;}" +
                ".user-info{color:#555555;}.project-img{max-width:100%;}</style>"
            // Lays rows out as flex boxes with a bottom border, and sizes columns through the
            // large classes at 8%, 17%, 58% and 83% of the row.
            HTML_STRESSLESS -> "<style>body{font-family:sans-serif;}.row{display:flex;width:100%;}" +
                ".row-table{border-bottom:1px solid #cccccc;}.column{padding:4px;}.large-1{width:8%;}" +
                ".large-2{width:17%;}.large-7{width:58%;}.large-10{width:83%;}</style>"
            else -> null
        }
    }

    /** How a part (accessory, shade) of a configuration is named in the mail. */
    enum class PartMode {
        /** Name, price, quantity, reference, details and description. */
        CLASSIC,
        /** Only its family and name. */
        PART_FAMILY
    }

    /** What the mail's subject says. */
    enum class SubjectMode {
        /** The app's cart mail subject. */
        CLASSIC,
        /** The names of the products sent. */
        PRODUCT_NAMES
    }

    /**
     * What a mail is written with: its [style], [partMode] and [subjectMode], and [fileUrl], the
     * address an HTML document gives a file of the device (a photo) by.
     */
    class Options(
        val style: Style,
        val partMode: PartMode,
        val subjectMode: SubjectMode,
        val fileUrl: (File) -> String?
    ) {
        /** Whether the closing words (CART_EMAIL_COURTESY) end the mail. */
        var courtesy: Boolean = true

        /** Whether the introduction (CART_EMAIL_INTRODUCTION) opens the mail. */
        var introduction: Boolean = true

        /** What the customer filled in the store form, written in the contact block. */
        var formResult: SenderFormResult? = null
    }
}
