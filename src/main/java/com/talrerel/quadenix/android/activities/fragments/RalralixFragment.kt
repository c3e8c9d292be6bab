/*
 * Wires the configurator's tools panel on the view from onCreateView. onViewCreated restores the
 * detailed-report check box from AppParameters, attaches its listener, then binds every tool
 * button to its listener through one id-to-listener map. Listeners get the fragment, and the two
 * possibilities reports also get the Views holder so they can read the check box. They reach the
 * view through withView or runOnView, which do nothing once the view is gone; the holder lives
 * from onViewCreated to onDestroyView.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import app.ralralix.listeners.DetailedReportsCheckListener
import app.ralralix.listeners.ExportAccessoriesAllClickListener
import app.ralralix.listeners.ExportAccessoriesCurrentClickListener
import app.ralralix.listeners.ExportJsonCurrentClickListener
import app.ralralix.listeners.ExportModels1LevelAllClickListener
import app.ralralix.listeners.ExportModels1LevelCurrentClickListener
import app.ralralix.listeners.ExportModelsCurrentClickListener
import app.ralralix.listeners.ExportModelsPossibilitiesAllClickListener
import app.ralralix.listeners.ExportModelsPossibilitiesCurrentClickListener
import app.ralralix.listeners.RalralixAccessoriesClickListener
import app.ralralix.listeners.RalralixExportModelsClickListener
import app.ralralix.listeners.RalralixFromFileClickListener
import app.ralralix.listeners.RalralixFurnitureAllClickListener
import app.ralralix.listeners.RalralixFurnitureCurrentClickListener
import app.ralralix.listeners.RalralixPossibilitiesAllClickListener
import app.ralralix.listeners.RalralixPossibilitiesCurrentClickListener
import app.ralralix.listeners.RalralixReportDimensionCheckerClickListener
import app.ralralix.listeners.RalralixReportEcolixClickListener
import app.ralralix.listeners.RalralixReportPossibilitiesAllClickListener
import app.ralralix.listeners.RalralixReportPossibilitiesCurrentClickListener
import app.ralralix.listeners.RalralixThemesAllClickListener
import app.ralralix.listeners.RalralixThemesCurrentClickListener
import app.ralralix.listeners.RalralixToolsClickListener
import app.ralralix.listeners.ScreenshotsAccessoriesAllClickListener
import app.ralralix.listeners.ScreenshotsAccessoriesCurrentClickListener
import app.ralralix.listeners.ScreenshotsAccessoriesLevel1AllClickListener
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The configurator's screenshot, export and report tools (the "ralralix" overlay that
 * VisualizationMainFragment.showRalralix adds under "RalralixFragmentTag"). Each button sends its
 * `RALRALIX_*` action to the configurator through its listener, only while the view exists.
 */
class RalralixFragment : Fragment() {

    /** The root view's holder, read by [DetailedReportsCheckListener] for its context. */
    class RootHolder(val root: View)

    /** The views the report listeners read: the "detailed report" check box. */
    class Views(val root: View) {
        /**
         * Looks the box up on each call instead of keeping it, so it always reads the root the
         * holder was built on.
         */
        fun detailedCheckBox(): CheckBox = root.findViewById(R.id.ralralix_detailed_reports)
    }

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var views: Views? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ralralix, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored so onDestroyView can drop it; the local value is what the report listeners
        // receive.
        val views = Views(view).also { this.views = it }
        // The key has no default among the app parameters: unset reads as not detailed.
        views.detailedCheckBox().isChecked = runCatching {
            AppParameters.getBoolean(view.context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS")
        }.getOrDefault(false)
        views.detailedCheckBox().setOnCheckedChangeListener(DetailedReportsCheckListener(RootHolder(view)))
        // Ids are the keys, so each button gets exactly one listener; a repeated id would keep
        // only the later entry.
        val listeners = mapOf(
            R.id.ralralix_tools to RalralixToolsClickListener(this),
            R.id.ralralix_from_file to RalralixFromFileClickListener(this),
            R.id.ralralix_export_accessories_all to ExportAccessoriesAllClickListener(this),
            R.id.ralralix_export_accessories_current to ExportAccessoriesCurrentClickListener(this),
            R.id.ralralix_export_json_current to ExportJsonCurrentClickListener(this),
            R.id.ralralix_export_models_all to RalralixExportModelsClickListener(this),
            R.id.ralralix_export_models_current to ExportModelsCurrentClickListener(this),
            R.id.ralralix_export_models_1_level_all to ExportModels1LevelAllClickListener(this),
            R.id.ralralix_export_models_1_level_current to ExportModels1LevelCurrentClickListener(this),
            R.id.ralralix_export_models_possibilities_all to ExportModelsPossibilitiesAllClickListener(this),
            R.id.ralralix_export_models_possibilities_current to ExportModelsPossibilitiesCurrentClickListener(this),
            R.id.ralralix_report_dimension_checker_all to RalralixReportDimensionCheckerClickListener(this),
            R.id.ralralix_report_ecolix_all to RalralixReportEcolixClickListener(this),
            R.id.ralralix_report_possibilities_all to RalralixReportPossibilitiesAllClickListener(this, views),
            R.id.ralralix_report_possibilities_current to RalralixReportPossibilitiesCurrentClickListener(this, views),
            R.id.ralralix_screenshots_accessories_all to ScreenshotsAccessoriesAllClickListener(this),
            R.id.ralralix_screenshots_accessories_current to ScreenshotsAccessoriesCurrentClickListener(this),
            R.id.ralralix_screenshots_accessories_level_1_all to ScreenshotsAccessoriesLevel1AllClickListener(this),
            R.id.ralralix_screenshots_accessories_level_1_current to RalralixAccessoriesClickListener(this),
            R.id.ralralix_screenshots_furnitures_all to RalralixFurnitureAllClickListener(this),
            R.id.ralralix_screenshots_furniture_current to RalralixFurnitureCurrentClickListener(this),
            R.id.ralralix_screenshots_possibilities_all to RalralixPossibilitiesAllClickListener(this),
            R.id.ralralix_screenshots_possibilities_current to RalralixPossibilitiesCurrentClickListener(this),
            R.id.ralralix_screenshots_themes_all to RalralixThemesAllClickListener(this),
            R.id.ralralix_screenshots_themes_current to RalralixThemesCurrentClickListener(this),
        )
        // Every id in the map must exist in fragment_ralralix: a missing one makes findViewById
        // return null, and setOnClickListener then throws.
        listeners.forEach { (id, listener) -> view.findViewById<View>(id).setOnClickListener(listener) }
    }

    override fun onDestroyView() {
        // Cleared together with the view, so the holder never outlives the root it reads.
        views = null
        super.onDestroyView()
    }

    /** Runs [block] with the fragment's view, if it still has one (a click after removal does nothing). */
    fun withView(block: (View) -> Unit) {
        // After onDestroyView the fragment's view is null, so the block is skipped rather than run
        // on a removed layout.
        view?.let(block)
    }

    /** Same as [withView]: the listeners use either name. */
    fun runOnView(block: (View) -> Unit) = withView(block)
}
