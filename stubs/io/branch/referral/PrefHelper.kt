// Stand-in for Branch's preference store (Branch needs a key this project does not hold): the
// values the app writes go to a SharedPreferences file of Branch's name on the device.
package io.branch.referral

import android.content.Context
import org.json.JSONObject

/**
 * Branch's stored values, one instance per process.
 */
class PrefHelper private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("branch_referral_shared_pref", Context.MODE_PRIVATE)

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun setBool(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        private var prefHelper_: PrefHelper? = null

        /** Branch's in-memory copy of its analytics data; nothing is collected here, the app only clears it. */
        @JvmField
        var savedAnalyticsData_: JSONObject? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PrefHelper =
            prefHelper_ ?: PrefHelper(context.applicationContext).also { prefHelper_ = it }
    }
}
