/*
 * Wraps a photo-type document and passes its url straight through from that document.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A photo of an object: a document of photo type.
 */
class Photo(private val document: Document) : java.io.Serializable {
    fun asDocument(): Document = document

    fun url(): String? = document.url()
}
