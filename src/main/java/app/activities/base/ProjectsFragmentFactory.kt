/*
 * Supplies FragmentLoader with a new projects fragment bound to the drawer's projects destination
 * on each call; the object itself keeps no state.
 */
package app.activities.base

import androidx.fragment.app.Fragment
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import app.fragments.FragmentLoader

object ProjectsFragmentFactory : FragmentLoader.FragmentFactory {
    override fun call(): Fragment {
        return ProjectFragment.newInstance(ScreenHost.Destination.PROJECTS_IN_DRAWER)
    }
}
