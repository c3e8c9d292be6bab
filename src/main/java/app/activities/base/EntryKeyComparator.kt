/*
 * Orders pairs by their first components truncated with toInt, so 2.9 and 2.1 compare equal;
 * non-numbers throw ClassCastException.
 */
package app.activities.base

import app.text.util.Pair2

object EntryKeyComparator : Comparator<Pair2<*, *>> {
    override fun compare(first: Pair2<*, *>, second: Pair2<*, *>): Int {
        val intValue = (first.first as Number).toInt()
        val secondKey = second.first
        return intValue.compareTo((secondKey as Number).toInt())
    }
}
