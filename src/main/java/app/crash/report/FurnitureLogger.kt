/*
 * Writes a furniture's name and id into the caller's lines. When the furniture has a catalog, its
 * name, id and company id follow. A null furniture adds nothing.
 */
package app.crash.report

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureLogger(
    private val furniture: Furniture?
) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        furniture?.let {
            zzds.v(lines, "Furniture")
            // Example: a furniture "Desk" with id 8 gives "Desk (8)".
            lines.add(it.name() + " (" + it.id() + ")")
            furniture.catalog()?.let { catalog ->
                zzds.v(lines, "Catalogue")
                val baseInfo = StringBuilder(catalog.name).append(" ( id:").append(catalog.id).append(", entreprise:").append(catalog.companyId).append(")").toString()
                lines.add(baseInfo)
            }
        }
    }
}
