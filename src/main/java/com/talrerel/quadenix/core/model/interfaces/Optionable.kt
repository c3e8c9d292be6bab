/*
 * Gives a chooser entry one read-only property, the catalog part it offers, whatever else the
 * entry holds.
 */
package com.talrerel.quadenix.core.model.interfaces

import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * A chooser item that stands for a part to set up (an accessory or a shade): what a chooser's
 * section loader hands over to its targets view.
 */
interface Optionable {
    val part: BasePart<*>
}
