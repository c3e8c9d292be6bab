/*
 * Holds a collection row that is copied from a reused holder at construction, so later writes to
 * the holder do not change it.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A furniture collection (collections row), shown as a group of furnitures in the catalog.
 */
class FCollection(data: CollectionTempData) : java.io.Serializable {
    private val id: Long = data.id
    private val name: String = data.name
    val reference: String = data.reference
    val observation: String? = data.observation
    val technicalInformation: String? = data.technicalInformation
    val technicalDescription: String? = data.technicalDescription
    val style: String? = data.style
    val providerId: Long? = data.providerId
    val providerName: String? = data.providerName
    val designerName: String? = data.designerName
    val congres: String? = data.congres
    val isActive: Boolean = data.isActive
    val isWebSendingEnabled: Boolean = data.isWebSendingEnabled

    fun id(): Long = id

    fun name(): String = name

    /**
     * Mutable holder the mapper fills from a row, reused from row to row.
     */
    class CollectionTempData {
        var id: Long = 0L
        var name: String = ""
        var reference: String = ""
        var observation: String? = null
        var technicalInformation: String? = null
        var technicalDescription: String? = null
        var style: String? = null
        var providerId: Long? = null
        var providerName: String? = null
        var designerName: String? = null
        var congres: String? = null
        /**
         * isActive and isWebSendingEnabled default to true, unlike the other fields. A holder with
         * only its id set, as Furniture builds, therefore gives an active collection whose name
         * and reference are empty strings.
         */
        var isActive: Boolean = true
        var isWebSendingEnabled: Boolean = true
    }
}
