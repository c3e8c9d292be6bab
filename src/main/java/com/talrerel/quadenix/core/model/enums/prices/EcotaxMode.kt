/*
 * The two ecotax modes, with no mapping to or from text.
 */
package com.talrerel.quadenix.core.model.enums.prices

/** Whether the ecotax is to be added to the shown prices or is already in them. */
enum class EcotaxMode {
    TO_INCLUDE,
    ALREADY_INCLUDED,
}
