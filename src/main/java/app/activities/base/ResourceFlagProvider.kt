/*
 * Reads one boolean resource at each call, type 0 for is_landscape and 1 for is_tablet, rather
 * than caching it; other types throw NullPointerException.
 */
package app.activities.base

import com.talrerel.quadenix.android.optimumvariance.R

class ResourceFlagProvider(private val type: Int, private val owner: BaseActivity) : () -> Boolean {
    override fun invoke(): Boolean {
        return when (type) {
            0 -> owner.resources.getBoolean(R.bool.is_landscape)
            1 -> owner.resources.getBoolean(R.bool.is_tablet)
            else -> throw NullPointerException()
        }
    }
}
