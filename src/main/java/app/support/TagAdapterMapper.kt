/*
 * Sorts loaded tags into three dropdown adapters keyed by CUSTOMER, LOGIN and TAGS. Custom tags
 * already on the project are left out of TAGS. Customer-name tags go to CUSTOMER, and user-login
 * tags go to LOGIN. The stored login is appended once if no tag matches it, and tags of other
 * categories are dropped.
 */
package app.support

import android.widget.ArrayAdapter
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import io.reactivex.rxjava3.functions.Function

/** Organize loaded tags by categories */
class TagAdapterMapper<T : Any, R : Any>(private val source: LocalTagsLoader) : Function<T, R> {

  override fun apply(tags: T): R {
    val adapterBuilders:
        MutableMap<ProjectFormFields.InputField, ArrayAdapter<String>> =
        LinkedHashMap()

    // All three adapters exist before sorting, so the !! lookups below cannot fail; the
    // LinkedHashMap keeps CUSTOMER, LOGIN, TAGS order.
    adapterBuilders[ProjectFormFields.InputField.CUSTOMER] =
        ArrayAdapter(
            source.context,
            android.R.layout.simple_dropdown_item_1line,
            ArrayList())
    adapterBuilders[ProjectFormFields.InputField.LOGIN] =
        ArrayAdapter(
            source.context,
            android.R.layout.simple_dropdown_item_1line,
            ArrayList())
    adapterBuilders[ProjectFormFields.InputField.TAGS] =
        ArrayAdapter(
            source.context,
            android.R.layout.simple_dropdown_item_1line,
            ArrayList())

    // Collect project tags
    val projectTags = mutableListOf<String>()
    // Names of the project's own custom tags, used to keep those out of the TAGS suggestions.
    if (source.project != null) {
      val currentTags: List<LocalTag> =
          source.project!!.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)
      currentTags.forEach { projectTags.add(it.name()) }
    }

    var includeLogin = true
    val userLogin = AppParameters.login
    if (userLogin == null) {
      includeLogin = false
    }

    // Sort tags
    (tags as List<LocalTag>).forEach { tag ->
      when {
        tag.category() == LocalTag.ProjectTagCategory.CUSTOM.dbValue ->
            if (!projectTags.contains(tag.name())) {
              adapterBuilders[ProjectFormFields.InputField.TAGS]!!.add(tag.name())
            }
        tag.category() == LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue ->
            adapterBuilders[ProjectFormFields.InputField.CUSTOMER]!!.add(tag.name())
        tag.category() == LocalTag.ProjectTagCategory.USER_LOGIN.dbValue -> {
          // Example: with stored login "x" and login tags "y" then "x", includeLogin turns false
          // at "x", so "x" is not appended again after the loop.
          if (includeLogin && tag.name() == userLogin) includeLogin = false
          adapterBuilders[ProjectFormFields.InputField.LOGIN]!!.add(tag.name())
        }
      }
    }

    if (includeLogin && userLogin != null) {
      adapterBuilders[ProjectFormFields.InputField.LOGIN]!!.add(userLogin)
    }

    return adapterBuilders as R
  }
}
