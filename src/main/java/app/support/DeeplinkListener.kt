/*
 * Receives the Branch session-init result, pulls a deep-link path out of the referring parameters,
 * and reports exactly one outcome to callback.owner.onDeepLinkTimeout. A direct $deeplink_path key
 * wins; otherwise the keys are scanned for one whose URL-decoded text contains that marker. The
 * outcome order is: a found path with no error, then the preset params string, then a
 * DeepLinkError when Branch failed and a link was given, else two nulls.
 */
package app.support

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.errors.CausedException as DeepLinkError
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.AppOpeningManager
import java.net.URLDecoder
import org.json.JSONObject
import io.branch.referral.Branch
import io.branch.referral.BranchError

class DeeplinkListener(
    private val params: String?,
    private val link: Uri?,
    private val activity: FragmentActivity,
    private val callback: AppOpeningManager.DeepLinkCallbacks
) : Branch.BranchReferralInitListener {
    override fun onInitFinished(json: JSONObject?, error: BranchError?) {
        var path: String? = null
        json?.let { referringParams ->
            if (referringParams.has("\$deeplink_path")) {
                path = referringParams.getString("\$deeplink_path")
            } else {
                val paramsKeys: Iterator<*> = referringParams.keys()
                // Stops at the first key that yields a path; keys that are not Strings are
                // skipped.
                while (path == null && paramsKeys.hasNext()) {
                    val rawKey = paramsKeys.next() as? String
                    rawKey?.let {
                        var key = URLDecoder.decode(it, "UTF-8")
                        val index = key.indexOf("\$deeplink_path")
                        if (index != -1) {
                            // Drops the marker and the two characters after it. For example, the
                            // decoded key $deeplink_path":shop/1 gives index 0 and a substring
                            // from 16, which is shop/1. A key that ends less than two characters
                            // after the marker makes substring throw.
                            key = key.substring(index + "\$deeplink_path".length + 2)
                            path = key
                        }
                    }
                }
            }
        }

        // A path found alongside a Branch error is ignored here, and the code falls through to
        // params.
        if (error == null && path != null) {
            callback.owner.onDeepLinkTimeout(path, null)
        } else if (params != null) {
            callback.owner.onDeepLinkTimeout(params, null)
        } else if (error != null && link != null) {
            callback.owner.onDeepLinkTimeout(
                null, DeepLinkError(
                    zzds.a0(activity, R.string.error_wrong_link),
                    IllegalArgumentException(" ${error.errorCode} ${error.message}")
                )
            )
        } else {
            callback.owner.onDeepLinkTimeout(null, null)
        }
    }
}
