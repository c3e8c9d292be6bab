/*
 * The panel's text row. It keeps what the user typed, storing null as an empty text so value()
 * never returns null.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

/**
 * The free text field of the search panel.
 */
class SearchItemString(private val label: String, position: Int) : SearchItem(position) {
    private var value: String = ""

    override fun type(): SearchItemType = SearchItemType.STRING

    fun label(): String = label

    fun value(): String = value

    fun setValue(value: String?) {
        this.value = value ?: ""
    }
}
