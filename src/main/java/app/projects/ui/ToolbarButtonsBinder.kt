/*
 * Binds the project screen's toolbar actions for a search holder from the navigation's search
 * rules. Back and delete are enabled or disabled by their rules. Sort and search are bound only
 * when consumeAction returns true for them. Each bound action is then enabled by rule, given a
 * ToolbarClickListener holding this binder, and shown. Search also gets colours chosen by whether
 * its rule marks it active.
 */
package app.projects.ui

import androidx.appcompat.content.res.AppCompatResources
import app.search.panel.ProjectNavigation.Action
import app.showcase.TintableView
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import unnamed.ToolbarClickListener

internal class ToolbarButtonsBinder(
    val fragment: ProjectFragment,
    val item: ProjectNavigationItem
) : (ProjectFragment.ProjectSearchHolder) -> Unit {

    /**
     * Enables each toolbar action by the search rules. Delete, sort and search are always made
     * visible.
     */
    override fun invoke(holder: ProjectFragment.ProjectSearchHolder) {
        // Back is only enabled or disabled by its rule, and its visibility is not touched here.
        holder.setActionEnabled(
            Action.BACK,
            fragment.navigation!!.searchProvider.rules.isAvailable(Action.BACK)
        )
        fragment.navigation!!.searchProvider.rules.isAvailable(Action.DELETE).let { allowed ->
            holder.setActionEnabled(
                    Action.DELETE,
                allowed
            )
                // A disallowed delete is still shown, only disabled.
                fragment.setViewVisible(holder.actionView(Action.DELETE), true)
                // next is always true, so sort and search views are made visible whenever they are
                // bound, even when disabled.
                val next = true
            // When consumeAction returns false, the sort view keeps its previous listener, enabled
            // state and visibility.
            if (fragment.navigation!!.consumeAction(Action.SORT)) {
                val availableSort =
                        fragment.navigation!!.searchProvider.rules.isAvailable(Action.SORT)
                holder.setActionEnabled(Action.SORT, availableSort)
                val view = holder.actionView(Action.SORT)
                // Sort gets listener index 0 and search index 1, each with this binder.
                view.setOnClickListener(ToolbarClickListener(0, this))
                fragment.setViewVisible(view, next)
            }
                if (fragment.navigation!!.consumeAction(Action.SEARCH)) {
                val available =
                        fragment.navigation!!.searchProvider.rules.isAvailable(Action.SEARCH)
                holder.setActionEnabled(Action.SEARCH, available)
                val view = holder.actionView(Action.SEARCH)
                view.setOnClickListener(ToolbarClickListener(1, this))
                // Colours change only for an available search, and an unavailable one keeps its
                // current colours. The view must be a TintableView or the cast throws.
                if (available) {
                    val buttonTheme = view as TintableView
                    // An active search uses the neutral themable colours and an inactive one the
                    // opaque colours. In both cases the top colour and drawable tint share one
                    // colour list.
                    if (fragment.navigation!!.searchProvider.rules.isActive(Action.SEARCH)) {
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_themable_neutral_background
                        ).let { buttonTheme.setBackgroundTint(it) }
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.button_themable_neutral_top_color
                        )
                            .let { buttonTheme.setTopColor(it) }
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.button_themable_neutral_top_color
                        )
                            .let { buttonTheme.setDrawableTint(it) }
                    } else {
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque
                        )
                            .let { buttonTheme.setBackgroundTint(it) }
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color
                        )
                            .let { buttonTheme.setTopColor(it) }
                        AppCompatResources.getColorStateList(
                            holder.context,
                            R.color.buttons_background_opaque_top_color
                        )
                            .let { buttonTheme.setDrawableTint(it) }
                    }
                }
                fragment.setViewVisible(view, next)
            }
        }
    }

}
