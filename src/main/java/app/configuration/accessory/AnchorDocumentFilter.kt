/*
 * Predicate matching documents whose file type equals "anchor"; the mapper removes these models.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.server.Document
import java.util.function.Predicate

object AnchorDocumentFilter : Predicate<Document> {
    override fun test(model: Document) = model.fileType() == "anchor"
}
