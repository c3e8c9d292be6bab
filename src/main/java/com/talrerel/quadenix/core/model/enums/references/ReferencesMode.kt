/*
 * Chooses which of two ways furniture references are built and shown.
 */
package com.talrerel.quadenix.core.model.enums.references

/** How furniture references are built and shown: the default way, or the Stressless way. */
enum class ReferencesMode {
    DEFAULT,
    STRESSLESS,
}
