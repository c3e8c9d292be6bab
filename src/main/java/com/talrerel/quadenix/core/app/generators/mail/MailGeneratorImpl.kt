/*
 * Builds the pieces of the cart's mails: a localized text, a price string, and recap groups by
 * project. For the contact label, the text gains one "Field name: value" line for each filled
 * sender form field. The price string can carry an ecotax part. Both text and price turn line
 * breaks into <br/> when the options' style is HTML, so the same calls serve plain and HTML mails.
 * None of the methods keeps state between calls, so they can be called in any order.
 */
package com.talrerel.quadenix.core.app.generators.mail

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.quadenix.core.model.utils.PriceUtils
import java.math.BigDecimal

/**
 * The app's mail writer: the texts, prices and project groups the cart's mails are made of.
 */
object MailGeneratorImpl : MailGenerator {

    /**
     * The app's text [label] for a mail written with [options]; the contact block
     * (CART_EMAIL_CONTACT) is followed by what the customer filled in the store form.
     */
    @JvmStatic
    fun text(label: Strings, options: MailGenerator.Options, recaps: Collection<ProjectRecapView>): String {
        // The builder starts from the localized text of the label, and any form lines are appended
        // after it.
        val text = StringBuilder(Model.instance().text(label))
        val form = options.formResult
        // Only the contact label gets form lines, and only when the options carry a form result;
        // any other label returns the localized text alone.
        if (label == Strings.CART_EMAIL_CONTACT && form != null) {
            // Fields are written in the enum's declaration order, so reordering SenderFormField
            // reorders the lines of the mail.
            SenderFormField.values().forEach { field ->
                val value = form.stringValueOf(field)
                // Null or blank values are skipped, so an unfilled form field leaves no dangling
                // "Name:" line.
                if (!value.isNullOrBlank()) {
                    // A separator is added only when something comes before it, so an empty
                    // localized text does not start with a blank line.
                    if (text.isNotEmpty()) text.append("\n")
                    // The field name becomes its label: PHONE_NUMBER becomes "phone number", then
                    // "Phone number", which gives "Phone number: <value>".
                    text.append(field.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() })
                        .append(": ").append(value)
                }
            }
        }
        // The HTML conversion runs last, so both the label's own line breaks and the ones added
        // for form fields become <br/>.
        return if (options.style.isHtml()) text.toString().replace("\n", "<br/>") else text.toString()
    }

    /**
     * The [total] of products of [catalog], in its currency, with the [ecotax] it includes when
     * there is one; [emptyPrice] stands for a price the catalog cannot show. [withLabel] puts the
     * price label before it and a line break after.
     */
    @JvmStatic
    @JvmOverloads
    fun price(
        catalog: Catalog,
        total: BigDecimal,
        ecotax: BigDecimal,
        options: MailGenerator.Options,
        emptyPrice: String = "",
        withLabel: Boolean = true
    ): String {
        val html = options.style.isHtml()
        val out = StringBuilder()
        if (withLabel) {
            // The localized price label, capitalized and followed by its colon, comes first, then
            // a space.
            out.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE)).append(" ")
        }
        // When priceAsString returns null, emptyPrice takes its place; with the default, nothing
        // is written for the amount.
        out.append(PriceUtils.priceAsString(catalog, total) ?: emptyPrice)
        // The ecotax part is added only for a strictly positive amount: a total of 120 with an
        // ecotax of 2 gives "<label> 120 (<ecotax sentence> 2)", formatted by the catalog, while
        // an ecotax of 0 adds nothing.
        if (ecotax.signum() > 0) {
            out.append(" (").append(Model.instance().text(Strings.SENTENCE_ECOTAX)).append(" ")
                .append(PriceUtils.priceAsString(catalog, ecotax) ?: emptyPrice).append(")")
        }
        // The trailing break comes only with the label, so withLabel = false returns the bare
        // price for use inside a line.
        if (withLabel) out.append(if (html) "<br/>" else "\n")
        return out.toString()
    }

    /** [recaps] grouped by their project, in the order the projects first appear. */
    fun recapsByProject(recaps: Collection<ProjectRecapView>): List<RecapViewsByProject> =
        recaps.groupBy { it.project() }.map { (project, items) -> RecapViewsByProject(project, items) }
}
