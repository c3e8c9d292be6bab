package condition

/*
 * Simple condition interface.
 */
interface Condition {
    /**
     * Implementations report whether the condition is currently met.
     */
    fun holds(): Boolean
}
