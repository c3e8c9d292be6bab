/*
 * Shows and edits one project, loaded by id from the data layer. On attach it picks the drawer or
 * activity project controller from the opening mode, registers as its listener and asks it to show
 * this fragment if it is not already displayed. Building the view adds delete and 3D buttons,
 * shifts the top padding, fills form fields, loads the photo, optionally adds tag input and starts
 * a tag suggestion loader. Back and dismiss both run SaveProjectAction on the view, and project
 * change callbacks refresh the controller. onDetach reports to the controller before dropping it.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.support.AppResources
import app.support.LocalTagsLoader
import app.support.ProjectFormFields
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.helpers.holders.createButton
import app.search.panel.ProjectNavigation as AppProjectController
import app.search.panel.ProjectSelection
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import app.ralralix.listeners.FragmentViewAction
import app.projects.ui.AddTagInputAction
import app.projects.ui.SaveProjectAction
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.configuration.accessory.ProjectData
import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.util.HashMap
import unnamed.ButtonAction

class ProjectDetailsFragment : BaseFragment<ProjectDetailsFragment.DetailsHolder>(), ProjectSelection {
    /**
     * Resolved on first use from the PROJECT_KEY argument. If DataLayer has no instance or no
     * project has that id, a `!!` throws.
     */
    val project: Project by lazy {
        val data: ProjectData =
            DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
        val id: Long = requireArguments().getLong("PROJECT_KEY")
        val detailsProject: Project
        detailsProject = data.getProjectById(id)!!
        detailsProject
    }
    /**
     * Set in onAttach and cleared in onDetach. The listener callbacks below use `!!`, so they must
     * only arrive between those two points.
     */
    var projectController: AppProjectController? = null
    override fun onBackPressed(): Boolean {
        // Saving goes through the view holder, so it only takes effect while a view exists. Either
        // way the method returns false.
        runOnView(SaveProjectAction(this))
        return false
    }

    /**
     * The selected project is ignored; any selection just refreshes the controller.
     */
    override fun onProjectSelected(deletedProject: Project) {
        projectController!!.refresh()
    }

    override fun onDismissRequested(): Boolean {
        runOnView(SaveProjectAction(this))
        return false
    }

    override fun onProjectsChanged() {
        projectController!!.refresh()
    }

    override fun createContentHolder(view: View): DetailsHolder {
        return DetailsHolder(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        projectController =
            getController().findScreen(
                if (openingMode === BaseFragment.OpeningMode.DRAWER) {
                    ScreenHost.Destination.PROJECTS_IN_DRAWER
                } else {
                    ScreenHost.Destination.PROJECTS_IN_ACTIVITY
                }
            ) as AppProjectController
        if (projectController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
        }
        // This registration is what routes onProjectSelected and onProjectsChanged to this
        // fragment.
        projectController!!.addListener(this)
        // The controller is asked to replace its fragment only when it is not already displayed,
        // and it receives the same opening mode.
        if (!projectController!!.isDisplayed()) {
            projectController!!.replaceFragment(openingMode)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_project_details, group, false)
        viewState.bind(
            rootView, bundle, FragmentViewAction(
                this
            )
        )
        runOnView(
            { d: DetailsHolder ->
                d.buttonsContainer.addView(
                    createButton(
                        inflater,
                        d.buttonsContainer,
                        zzds.d0(d, R.string.delete),
                        R.drawable.ic_delete,
                        ButtonAction(0, this)
                    ).button
                )
                d.buttonsContainer.addView(
                    createButton(
                        inflater,
                        d.buttonsContainer,
                        zzds.d0(d, R.string.display_in_3d),
                        R.drawable.ic_visualization,
                        ButtonAction(1, this)
                    ).button
                )
                // Only NORMAL mode adds the controller's scroll offset. For example, a top padding
                // of 16 with an offset of 56 becomes 72, while a drawer keeps 16. Left, right and
                // bottom padding are left unchanged.
                var verticalPadding: Int = d.mainContainer.getPaddingTop()
                if (openingMode === BaseFragment.OpeningMode.NORMAL) {
                    verticalPadding += getController().scrollOffset()
                }
                d.mainContainer.setPadding(
                    d.mainContainer.getPaddingLeft(),
                    verticalPadding,
                    d.mainContainer.getPaddingRight(),
                    d.mainContainer.getPaddingBottom()
                )
                val project: Project = this@ProjectDetailsFragment.project
                val editTexts: HashMap<ProjectFormFields.InputField, EditText> = d.editTexts
                // Passes the holder's shared editTexts map, the same map LocalTagsLoader receives
                // below.
                ProjectFormFields.addProjectFields(project, editTexts, d.inputContainer, false)
                val photoUrl: String? = this@ProjectDetailsFragment.project.photo()
                if (photoUrl != null) {
                    d.photoImage.set(
                        Glide.with(this@ProjectDetailsFragment)
                            .load(photoUrl)
                            .apply(glideOptions)
                            .thumbnail(0.1f),
                    )
                } else {
                    // With no URL, no Glide request is made and the placeholder is set directly.
                    d.photoImage.setImageResource(R.drawable.placeholder_no_photo)
                }
                // This one flag controls both the tags layout's visibility and whether the tag
                // input action runs.
                val tagsEnabled: Boolean = d.resources.getBoolean(R.bool.enable_project_tags)
                d.tagsLayout.setVisibility(if (tagsEnabled) View.VISIBLE else View.GONE)
                if (tagsEnabled) {
                    runOnView(
                        AddTagInputAction(
                            this@ProjectDetailsFragment,
                            inflater
                        )
                    )
                }
                // Started under the TAGS_SUGGESTIONS key whether or not tags are enabled.
                this@ProjectDetailsFragment.taskQueue.start(
                    ProjectFormFields.SuggestionSource.TAGS_SUGGESTIONS,
                    LocalTagsLoader(
                        d.context,
                        this@ProjectDetailsFragment.project,
                        d.editTexts,
                        getController()
                    )
                )
            }
        )
        return rootView
    }

    override fun onDetach() {
        // Must precede clearing the field, since `!!` on a null controller would throw. It also
        // assumes onAttach set the controller.
        projectController!!.onItemSelected(this)
        projectController = null
        super.onDetach()
    }

    override fun setLoading(loading: Boolean) {}
    class DetailsHolder(view: View) : BaseViewHolder(view) {
        val mainContainer: View by lazy { findView(R.id.fragment_project_details_main_container) }
        val photoImage: TalrerelImageView by lazy { findView(R.id.fragment_project_details_photo) }
        val inputContainer: ViewGroup by lazy { findView(R.id.fragment_project_details_input_container) }
        val buttonsContainer: ViewGroup by lazy { findView(R.id.fragment_project_details_buttons_container) }
        val tagsContainer: ViewGroup by lazy { findView(R.id.fragment_project_details_tags_container) }
        val tagsLayout: View by lazy { findView(R.id.fragment_project_details_tags_layout) }
        val editTexts: HashMap<ProjectFormFields.InputField, EditText> =
            HashMap()

        override fun onCreate2(bundle: Bundle?) {}
        override fun onDestroy2() {
            // Emptied when the holder is destroyed so the map keeps no EditTexts from a torn-down
            // view.
            editTexts.clear()
        }
    }

    companion object {
        /**
         * Shared by every instance. The size is scaled by AppResources.fontScale, the image is
         * fit-centred, one placeholder shows while loading and another shows on error.
         */
        val glideOptions: RequestOptions =
            zzds.e0(PhotoStyle.FIT_CENTER).sizeMultiplier(AppResources.fontScale).fitCenter()
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
    }
}
