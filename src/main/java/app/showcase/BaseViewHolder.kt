package app.showcase

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Base for holders built around an inflated view; the three layout flags are read once at
 * construction, so a configuration change needs a new holder.
 */
abstract class BaseViewHolder(val view: View) {

    val context: Context = view.context!!
    val resources: Resources = context.resources!!

    val bottomMenuUi: Boolean = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
    val isTablet: Boolean = resources.getBoolean(R.bool.is_tablet)
    val isLandscape: Boolean = resources.getBoolean(R.bool.is_landscape)

    fun <T : View> findView(@IdRes id: Int): T =
        view.findViewById(id)

    /** [findView] under the View name the holders also use. */
    fun <T : View> findViewById(@IdRes id: Int): T = findView(id)

    open fun onCreate2(savedInstanceState: Bundle?) {
    }

    open fun onDestroy2() {
    }

    // For HomeMenuButtons.
    /** The holder's view, under the name RecyclerView's holders give it. */
    val itemView: View get() = view

    // For CatalogContactFormFragment.
    /** A string of the holder's resources, for the error texts set on the holder's fields. */
    fun getString(@StringRes id: Int): String = context.getString(id)

    // For CatalogContactFormFragment.
    /** A view of the holder, looked up on first use. */
    fun <T : View> lazyView(@IdRes id: Int): Lazy<T> = lazy { findView<T>(id) }
}
