package app.configurator.buttons

import android.content.res.Resources
import app.data.db.DataLayer
import com.talrerel.quadenix.android.optimumvariance.R
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Shows the projects button when it is enabled, sits in the menu matching [inMoreMenu]
 * and the version data allows projects for [mode3d].
 */
class ProjectsButtonVisibility(private val inMoreMenu: Boolean, private val mode3d: Mode3d) : (Resources) -> Boolean {
    /**
     * Reads the flags on every call, so a changed resource or version cache is picked up the next
     * time visibility is checked.
     */
    override fun invoke(resources: Resources) =
        ToolbarButtons.resourceFlags.isEnabled(resources, R.bool.configurator_button_projects) &&
            ToolbarButtons.resourceFlags.isEnabled(resources, R.bool.configurator_menu_project_in_more) == inMoreMenu &&
            // The modes with ordinals 2 and 4 also accept the 3D projects flag.
            when (mode3d.ordinal) {
                // Either flag shows the button in this mode; the operands are in swapped order,
                // which changes nothing.
                2 -> versionCache.areProjects3dEnabled() || versionCache.areProjectsEnabled()
                4 -> versionCache.areProjectsEnabled() || versionCache.areProjects3dEnabled()
                else -> versionCache.areProjectsEnabled()
            }

    /**
     * Looked up on each access; throws if the data layer instance is null.
     */
    private val versionCache: VersionCache
        get() = DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
}
