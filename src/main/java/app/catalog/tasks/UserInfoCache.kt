/*
 * Lazily holds one UserInfo read from the first row of the user-info query. autolog and
 * getLanguageCode load it on first use through ensureLoaded. Every change made through
 * setUserInfo, including reset, is reported to the controller as a user id.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask
import app.configuration.accessory.PreferencesData
import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.UserInfo

/** Caches the user's info and tells the controller whenever the user id changes. */
class UserInfoCache(dataLayer: DataLayer) : EntityTask(dataLayer) {

  public override fun reset() {
    setUserInfo(null)
  }

  @JvmField var userInfo: UserInfo? = null
  fun ensureLoaded() {
    // When no row exists the field stays null, so each later call queries again.
    if (userInfo == null) {
      setUserInfo(loadUserInfo())
    }
  }

  fun loadUserInfo(): UserInfo? {
    entity.provider.getSqlRegistry()
        .userInfos()
        .queryUserInfos()
        .use { cursor ->
          return if (cursor.moveToNext()) {
            // Only the first row is used, and the long in column 0 becomes the id string. The
            // secondary user id is read from preferences only while the chooser is enabled, and a
            // null or blank stored value becomes null.
            UserInfo(
                cursor.getLongOrZero(0).toString(),
                if (Model.controller().isCatalogAccessChooserEnabled) {
                  (DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData)
                      .getString(PreferencesData.Key.SELECTED_SECONDARY_USER_ID)
                      .takeUnless { it.isNullOrBlank() }
                } else {
                  null
                },
                cursor.getString(1),
                cursor.getStringOrEmpty(2),
                cursor.getBoolean(3))
          } else {
            null
          }
        }
  }

  fun setUserInfo(userInfo: UserInfo?) {
    // When equalsNullable reports the old and new values as equal, nothing is written and the
    // controller is not notified.
    if (!CommonUtils.equalsNullable(this.userInfo, userInfo)) {
      this.userInfo = userInfo
      Model.controller().onUserIdChanged(this.userInfo?.userId)
    }
  }

  /** The email the server logs the user in with automatically, read from the cached user row. */
  val autolog: String?
    get() {
      ensureLoaded()
      // Returns null when the query found no user row.
      return userInfo?.name
    }

  fun getLanguageCode(): String? {
    ensureLoaded()
    return userInfo?.languageCode
  }
}
