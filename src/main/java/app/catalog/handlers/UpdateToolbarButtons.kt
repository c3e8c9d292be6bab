/*
 * Brings the catalog fragment's back, search and see-all buttons in line with the controller's
 * button states. Each button is enabled from its on flag, and the rest of its setup runs only when
 * it is on. The back button's icon and label come from the previous navigation item, with the
 * label kept only in landscape. Search gets a click handler and neutral or opaque tints depending
 * on whether it is active, and see-all gets a click handler. Every block re-reads the controller
 * state, which must be non-null.
 */
package app.catalog.handlers

import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.BottomButton
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.ButtonsViewHolder
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ItemKind
import com.talrerel.quadenix.android.util.views.TalrerelButton
import app.search.panel.catalog.CatalogController.CatalogButton
import app.showcase.TintableView
import app.support.DisplayText

class UpdateToolbarButtons(
    val catalogFragment: CatalogFragment,
    val catalogItem: CatalogItem
) : (ButtonsViewHolder) -> Unit {
    override fun invoke(holder: ButtonsViewHolder) {
        run {
            // When off, the rest of this block is skipped, so icon and text are not touched here.
            val visible = catalogFragment.catalogController!!.state().buttonStates.isOn(CatalogButton.BACK)
            holder.setButtonEnabled(CatalogFragment.BottomButton.BACK, visible)
            if (visible) {
                // Null when there is no previous item, and also when the navigation is missing.
                val navigationItem = catalogFragment.catalogController!!.state().navigation?.previous()

                // The cast requires the back button to be a TalrerelButton, or it throws.
                val back = holder.getButton(BottomButton.BACK) as TalrerelButton
                val landscape = holder.isLandscape
                // With no previous item, a close icon goes in the start position, plus a close
                // label in landscape.
                if (navigationItem == null) {
                    back.setCompoundDrawableResources(R.drawable.ic_action_close, 0, 0, 0)
                    if (landscape) {
                        back.text = catalogFragment.getString(R.string.close)
                    }
                } else {
                    // With a previous item, a left-arrow icon is shown instead.
                    back.setCompoundDrawableResources(R.drawable.ic_action_arrow_left, 0, 0, 0)
                    if (landscape) {
                        // Main-category and catalog items share one generic label; any other item
                        // is named by its category, or by its catalog when it has no category, and
                        // that catalog must then be non-null.
                        when (navigationItem.kind) {
                            ItemKind.MAIN_CATEGORIES,
                            ItemKind.CATALOGS,
                            -> back.text = catalogFragment.getString(R.string.catalogs)
                            else -> {
                                val category = navigationItem.category
                                if (category != null) {
                                    back.text = DisplayText.categoryLabel(holder.context, category)
                                } else {
                                    back.text = DisplayText.catalogLabel(holder.context, navigationItem.catalog!!)
                                }
                            }
                        }
                    }
                }

                // In portrait the label is cleared, so only the icon remains.
                if (!landscape) {
                    back.setText(null)
                }
            }
        }

        run {
            val visible = catalogFragment.catalogController!!.state().buttonStates.isOn(CatalogButton.SEARCH)
            holder.setButtonEnabled(BottomButton.SEARCH, visible)
            if (visible) {
                // Search gets index 0 and see-all below gets index 1, each along with this object.
                holder.getButton(BottomButton.SEARCH)
                    .setOnClickListener(CatalogButtonClick(0, this))
                // The search button must implement TintableView, or the cast throws.
                val tintable = holder.getButton(BottomButton.SEARCH) as TintableView
                // Both branches set background, top colour and drawable tint together, so nothing
                // from the other state is left behind.
                if (catalogFragment.catalogController!!.state().buttonStates.isActive(CatalogButton.SEARCH)) {
                    tintable.setBackgroundTint(
                        AppCompatResources.getColorStateList(holder.context, R.color.buttons_themable_neutral_background))
                    tintable.setTopColor(
                        AppCompatResources.getColorStateList(holder.context, R.color.button_themable_neutral_top_color))
                    tintable.setDrawableTint(
                        AppCompatResources.getColorStateList(holder.context, R.color.button_themable_neutral_top_color))
                } else {
                    // When inactive, the opaque background is paired with its matching top colour
                    // for both top colour and drawable tint.
                    tintable.setBackgroundTint(
                        AppCompatResources.getColorStateList(holder.context, R.color.buttons_background_opaque))
                    tintable.setTopColor(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color
                        ))
                    tintable.setDrawableTint(
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color
                        ))
                }
            }
        }

        run {
            // See-all follows the same on-flag rule but needs no tinting.
            val visible = catalogFragment.catalogController!!.state().buttonStates.isOn(CatalogButton.SEE_ALL)
            holder.setButtonEnabled(BottomButton.SEE_ALL, visible)
            if (visible) {
                holder.getButton(BottomButton.SEE_ALL)
                    .setOnClickListener(CatalogButtonClick(1, this))
            }
        }
    }
}
