/*
 * Holds a company's id, background flag and 3D mode. The mode is converted once at construction
 * from the raw string through Mode3d.safeFromValue. The catalog background photo starts null and
 * is set afterwards.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * A company (companies row), owner of catalogs.
 */
class Company(
    val id: Int,
    /** visualization_mode of its row, as the server writes it. */
    visualizationModeValue: String,
    /** Whether the catalog screen shows the company background photo. */
    val isDisplayCatalogBackground: Boolean,
) : java.io.Serializable {
    /** 3D mode of the catalogs that defer to their company. */
    val visualizationMode: Mode3d = Mode3d.safeFromValue(visualizationModeValue)

    // Background photo of the catalog screen, filled with the documents.
    private var catalogBackground: Photo? = null

    fun getCatalogBackground(): Photo? = catalogBackground

    fun setCatalogBackground(photo: Photo?) {
        catalogBackground = photo
    }
}
