/*
 * Builds plain maps for the connectors' request bodies. product turns one cart line into a map.
 * quote wraps the products that can be sold with the account's login and store code. project wraps
 * all products with the project name and the customer's filled form fields.
 */
package app.cart.ui.quote

import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * What the sender's connectors post to the server (ConnectorHandler): the cart's products, with
 * the connector account (quote) or the customer's form (SPI project).
 */
internal object QuoteBody {

    /** One product of the cart: its furniture, reference, name, quantity and price. */
    fun product(recap: ProjectRecapView): Map<String, Any> {
        val configuration = recap.configuration
        // LinkedHashMap keeps the keys in the order they are put.
        val product = LinkedHashMap<String, Any>()
        // A configuration without furniture gets no furniture_id or name.
        if (configuration.hasFurniture()) {
            product["furniture_id"] = configuration.furniture().id()
            product["name"] = configuration.furniture().name()
        }
        product["reference"] = configuration.reference()
        product["quantity"] = recap.quantity
        // The price is sent as the string toPlainString returns.
        product["price"] = recap.totalPrice().toPlainString()
        product["project"] = recap.project().name()
        return product
    }

    /** The quote of [recaps] for the connector account [login] of the store [storeCode]. */
    fun quote(recaps: List<ProjectRecapView>, login: String, storeCode: String): Map<String, Any> = mapOf(
        "login" to login,
        "store_code" to storeCode,
        // Only what can be bought goes into a quote.
        "products" to recaps.filter { it.configuration.isAvailableForSale() }.map { product(it) }
    )

    /** The project of [recaps] for the SPI connector, with what the customer filled in [form]. */
    fun project(recaps: List<ProjectRecapView>, form: SenderFormResult?): Map<String, Any> {
        val project = LinkedHashMap<String, Any>()
        // The name comes from the first line's project; an empty cart gives "".
        project["name"] = recaps.firstOrNull()?.project()?.name() ?: ""
        // Unlike quote, nothing is filtered out here.
        project["products"] = recaps.map { product(it) }
        if (form != null) {
            val customer = LinkedHashMap<String, Any>()
            // Only fields with a value are kept, each keyed by its lowercased enum name, so a
            // field named EMAIL would become "email".
            SenderFormField.values().forEach { field -> form.stringValueOf(field)?.let { customer[field.name.lowercase()] = it } }
            // Without a form, there is no customer key at all.
            project["customer"] = customer
        }
        return project
    }
}
