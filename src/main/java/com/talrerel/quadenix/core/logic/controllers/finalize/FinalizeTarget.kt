/*
 * Only CART makes Finalizer.finalize write a recap file; every target goes to the views'
 * sendProject.
 */
package com.talrerel.quadenix.core.logic.controllers.finalize

/**
 * Where a finished project goes: into the cart, sent (mail, web form or connector), or exported
 * as a file.
 */
enum class FinalizeTarget {
    CART,
    SEND,
    EXPORT
}
