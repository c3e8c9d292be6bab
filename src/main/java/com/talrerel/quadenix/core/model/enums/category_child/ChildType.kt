/*
 * Tells what opening an entry in a category grid leads to.
 */
package com.talrerel.quadenix.core.model.enums.category_child

/** What a category child (an entry of a category's grid) opens: a furniture or a server capture. */
enum class ChildType {
    CAPTURE,
    FURNITURE,
}
