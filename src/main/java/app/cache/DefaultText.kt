/*
 * Holds a shared default text, reassignable at runtime, exposed as a Java field.
 */
package app.cache

object DefaultText {
    @JvmField
    var EMPTY = ""
}
