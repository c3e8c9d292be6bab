/*
 * Writes a catalog's name, id and company id into the caller's list of lines. A null catalog adds
 * nothing.
 */
package app.crash.report

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.objects.server.Catalog

class CatalogLogger(
    private val catalog: Catalog?
) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        catalog?.let {
            zzds.v(lines, "Catalogue")
            // Example: a catalog "Main" with id 4 and companyId 2 gives the line "Main ( id:4,
            // entreprise:2)".
            val baseInfo = StringBuilder(catalog.name).append(" ( id:").append(catalog.id).append(", entreprise:").append(catalog.companyId).append(")").toString()
            lines.add(baseInfo)
        }
    }
}
