package com.talrerel.quadenix.core.app.generators.form

import java.io.Serializable

/**
 * The web quote form's side of sending: what the form page (WebViewFormActivity) is opened with.
 */
object FormGenerator {
    /**
     * The form of one product: [reference] is the query string appended to the form's URL (the
     * product and colour references, encoded), [title] and [label] the product's and its colours'
     * names shown over the form.
     */
    data class WebFormParameters(
        val reference: String,
        val title: String,
        val label: String
    ) : Serializable
}
