/*
 * Hosts the projects pages. It registers the ProjectController factory at construction, adds its
 * destination to the visible screens, lets the screen clean up in onCreate before the page
 * fragment is added, and marks the drawer's projects entry in onStart. The fragment is built with
 * the same destination, so it reaches the same screen.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.activities.base.BaseActivity
import app.cart.controller.ProjectController
import app.navigation.items.NavigationItem
import app.search.panel.ProjectNavigation
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

/**
 * The user's projects in their own activity (the drawer's projects entry starts it): hosts one
 * [ProjectFragment], whose pages (the list, the search results, a project's details) the
 * projects screen ([ProjectController]) navigates through.
 */
class ProjectsActivity : BaseActivity() {
    override fun getVisibleScreens() = super.getVisibleScreens().apply {
        add(ScreenHost.Destination.PROJECTS_IN_ACTIVITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen drops what its dialogs restored with the activity would still point at; it
        // reaches them through the activity, so it is bound to it first (onStart binds it again).
        (findScreen(ScreenHost.Destination.PROJECTS_IN_ACTIVITY) as ProjectNavigation?)?.let { screen ->
            screen.bind2(this)
            // Runs on every creation, recreation included; when findScreen gives null, neither
            // bind2 nor onCreate runs.
            screen.onCreate()
        }
        // The tag check stops a second page being added when the activity is recreated.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            addFragment(ProjectFragment.newInstance(ScreenHost.Destination.PROJECTS_IN_ACTIVITY), FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        // Set before super.onStart() so the drawer shows the projects entry as current.
        navigationItem = NavigationItem.of(NavigationItem.Kind.PROJECTS)
        super.onStart()
    }

    // The projects screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        // The factory passes its destination to the controller, the same destination the fragment
        // is given.
        ScreenHost.factories[ScreenHost.Destination.PROJECTS_IN_ACTIVITY] = { destination -> ProjectController(destination) }
    }

    private companion object {
        const val FRAGMENT_TAG = "ProjectFragmentTag"
    }
}
