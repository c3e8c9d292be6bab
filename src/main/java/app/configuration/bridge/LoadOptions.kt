/*
 * Each option sets three fill flags; NOTHING keeps the defaults, so all three are false.
 */
package app.configuration.bridge

enum class LoadOptions(
    val fillOptions: Boolean = false,
    val fillConstructionData: Boolean = false,
    val fillOther: Boolean = false
) {
    ALL(true, true, true),
    CONSTRUCTION_ONLY(false, true, false),
    NO_OPTIONS(false, true, true),
    NOTHING
}
