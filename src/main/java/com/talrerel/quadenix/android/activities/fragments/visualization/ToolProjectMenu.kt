/*
 * Shows a menu for creating or editing a project: a title, form fields for the project's
 * properties, and a grid of action and tool buttons chosen by the project's menu type. onAttach
 * registers the fragment with the interface store and looks up the project controller.
 * onCreateView picks a column count from the menu type, inflates the layout, binds the view state
 * and then queues BindAction, which fills the MenuHolder. The holder keeps the grid, the created
 * buttons and a row/column cursor that BindAction resets before adding buttons. onStop clears the
 * menu and hides the keyboard, and onDetach unregisters from the store.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.gridlayout.widget.GridLayout

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.layouts.TalrerelGridLayout
import com.talrerel.quadenix.core.model.objects.runtime.Project

import app.visualization.ar.ClearMenuAction
import app.visualization.ar.ConfiguratorCloseTitle
import app.visualization.ar.LayoutSetupAction
import app.visualization.ar.MenuButtonFactory
import app.visualization.ar.MenuBindingAction
import app.visualization.ar.ModeSetupAction
import app.visualization.ar.ProjectMenuFocusListener
import app.visualization.ar.ProjectNameSaveAction
import app.ralralix.listeners.FragmentViewAction
import app.showcase.BaseViewHolder
import app.support.LocalTagsLoader
import app.support.AppResources
import app.support.ProjectFormFields
import app.support.ViewUtils
import app.cart.controller.ProjectController as AppProjectController
import app.search.panel.ScreenHost
import app.chooser.controller.ConfiguratorHost
import app.analytics2.AppController
import app.project.state.ConfigurationSession
import unnamed.ToolClickListener
import unnamed.MenuItemClickListener

import java.util.HashMap

class ToolProjectMenu : BaseFragment<ToolProjectMenu.MenuHolder>() {
    /**
     * Resolved on first access by casting the interface store to ConfiguratorHost, so that cast
     * throws ClassCastException if the store is another type. Because it is lazy, later changes to
     * projectState.currentState are not seen through this property.
     */
    val projectViewModel: ConfigurationSession by lazy {
        (AppController.getInterfaceStore() as ConfiguratorHost).projectState.currentState
    }
    /**
     * Null until onAttach assigns it.
     */
    var projectController: AppProjectController? = null

    override fun createContentHolder(view: View): MenuHolder {
        return MenuHolder(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister call in onDetach, so the fragment stays registered only while
        // it is attached.
        AppController.interfaceStore.register(this)
        // The screen found for PROJECTS_IN_ACTIVITY is cast to the project controller, and any
        // other type makes the cast throw ClassCastException.
        projectController =
            getController().findScreen(ScreenHost.Destination.PROJECTS_IN_ACTIVITY) as AppProjectController
        if (projectController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement AppProjectController")
        }
        // Hands the controller the fragment's openingMode once it is attached.
        projectController!!.setDisplayState(
            openingMode
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Read once and then passed to BindAction, so the column count and the optional room
        // buttons (new word, reset) always agree.
        val canEnable = projectViewModel.canAddMultipleFurnitures
        // Room edition only gets a second column when its extra actions are enabled
        val columnCount: Int = when (menuType) {
            MenuType.CREATION -> 1
            MenuType.EDITION_CAPTURE, MenuType.EDITION_WHITEPAGE -> 2
            MenuType.EDITION_ROOM -> if (canEnable) 2 else 1
            else -> throw IllegalArgumentException("Unsuported menu type : $menuType")
        }

        // attachToRoot is false because the fragment returns the view instead of attaching it. The
        // view state is bound before BindAction is queued, because createMenuButton checks
        // viewState.initialized and fails if it is not set.
        return inflater.inflate(R.layout.fragment_project_menu_base, container, false).also {
            viewState.bind(it, savedInstanceState, FragmentViewAction(this))
            runOnView(BindAction(columnCount, canEnable, inflater))
        }

    }

    override fun onDetach() {
        AppController.interfaceStore.unregister(this)
        super.onDetach()
    }

    /**
     * Clears the menu and hides the keyboard for whatever view has focus before the fragment
     * stops.
     */
    override fun onStop() {
        resetMenu()
        ViewUtils.hideKeyboard(requireActivity().currentFocus)
        super.onStop()
    }

    /**
     * Computed once from the project at first access, so the type stays fixed for the fragment's
     * life. For example, an unsaved project gives CREATION and one column, and a saved project
     * whose environment ordinal is 3 gives EDITION_CAPTURE and two columns.
     */
    val menuType: MenuType by lazy { MenuType.forProject(projectViewModel.project) }

    /**
     * Queues a LayoutSetupAction on the grid. BindAction calls this between groups of buttons.
     */
    private fun configureColumns(target: GridLayout) {
        runOnView(LayoutSetupAction(target))
    }

    /**
     * Queues a ModeSetupAction carrying the chosen creation mode.
     */
    fun setCreationMode(creationMode: CreationMode) {
        runOnView(ModeSetupAction(this, creationMode))
    }

    fun refreshProject() {
        // Queues a ProjectNameSaveAction for this fragment.
        runOnView(ProjectNameSaveAction(this))
    }

    fun resetMenu() {
        // ClearMenuAction is a single shared object queued on the view. onStop runs it.
        runOnView(ClearMenuAction)
    }

    /**
     * Builds a MenuButtonFactory from the span, the new-row flag and the resources, then runs it
     * against the bound content holder. It throws IllegalStateException ("View is not ready !")
     * when the view state is not initialized. Callers attach their own click listeners to the
     * button it returns.
     */
    private fun createMenuButton(
        inflater: LayoutInflater,
        parent: GridLayout,
        @DrawableRes iconRes: Int,
        @StringRes labelRes: Int,
        columnSpan: Int,
        forceNewRow: Boolean
    ): TalrerelButton {
        val buttonFactory =
            MenuButtonFactory(columnSpan, forceNewRow, inflater, parent, labelRes, iconRes)
        check(viewState.initialized) { "View is not ready !" }
        return buttonFactory.invoke(viewState.requireContent())
    }

    /**
     * Runs against the MenuHolder once the view is bound. It captures the column count, canEnable
     * and the inflater from onCreateView. It is an inner class so it can read menuType,
     * projectViewModel and the fragment's helpers.
     */
    private inner class BindAction(
        private val columnCount: Int,
        private val canEnable: Boolean,
        private val inflater: LayoutInflater
    ) : (MenuHolder) -> Unit {
        override fun invoke(menuHolder: MenuHolder) {
            // Set before any button is added, so a button spanning columnCount fills a whole row
            // of the grid.
            menuHolder.menuContainer.columnCount = columnCount
            // Edition types use the edit string. Creation goes through zzds.d0 with the
            // create_project resource.
            val title = if (menuType.isEdition) {
                getString(R.string.edit)
            } else {
                zzds.d0(menuHolder, R.string.create_project)
            }
            menuHolder.inputController.setImageVisible(menuHolder.bottomMenuUi, false)
            menuHolder.inputController.setTitle(title, false)

            // An empty name is replaced through zzds.d0 with the my_project resource, and a
            // non-empty name is kept as it is.
            val projectName = projectViewModel.project.name().run {
                ifEmpty { zzds.d0(menuHolder, R.string.my_project) }
            }
            // addProjectFields fills editTexts and the top inputs container, and receives true
            // only for CREATION. The NAME text is set afterwards because the map has no entries
            // before that call. The safe call does nothing if no NAME field was added.
            projectViewModel.project.let { project ->
                ProjectFormFields.addProjectFields(
                    project,
                    menuHolder.editTexts,
                    menuHolder.topInputsContainer,
                    !menuType.isEdition,
                    ProjectMenuFocusListener(this@ToolProjectMenu)
                )
                menuHolder.editTexts[ProjectFormFields.InputField.NAME]?.setText(projectName)
                // The tag suggestion loader is subscribed to the task queue under the
                // TAGS_SUGGESTIONS key.
                val tagSuggestions = LocalTagsLoader(
                    menuHolder.context,
                    projectViewModel.project,
                    menuHolder.editTexts,
                    getController()
                )
                taskQueue.subscribe(
                    ProjectFormFields.SuggestionSource.TAGS_SUGGESTIONS,
                    tagSuggestions
                )
            }

            // Resets the holder's grid cursor before buttons are added. advanceRow compares
            // against this columnCount, so it must match the grid's.
            menuHolder.columnCount = columnCount
            menuHolder.rowIndex = 0
            menuHolder.columnIndex = 0

            // Each type builds its own set of buttons. MenuItemClickListener ids map as follows: 0
            // and 1 are the whitepage duplicate and delete, 2 is save, 3 is new word, 4 is the
            // room duplicate, 5 is reset and 6 is the room delete.
            when (menuType) {
                MenuType.EDITION_WHITEPAGE -> {
                    menuHolder.duplicateButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_duplicate,
                            R.string.duplicate,
                            1,
                            false
                        ).apply {
                            setOnClickListener(MenuItemClickListener(0, this@ToolProjectMenu))
                        }
                    menuHolder.deleteButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_delete,
                            R.string.delete,
                            1,
                            false
                        ).apply {
                            setOnClickListener(MenuItemClickListener(1, this@ToolProjectMenu))
                        }
                    configureColumns(menuHolder.menuContainer)
                    menuHolder.whitepageButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_whitepage,
                            R.string.change_picture,
                            1,
                            false
                        ).apply {
                            setOnClickListener(ToolClickListener.WHITEPAGE_TOOL)
                        }
                    // The extra mask, lines and erase tools are added only when the
                    // enable_rd_functionnalities resource is true.
                    if (menuHolder.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        configureColumns(
                            menuHolder.menuContainer
                        )
                        menuHolder.drawingEditor =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_mask,
                                R.string.draw_mask,
                                1,
                                false
                            )
                        menuHolder.drawingEditor.setOnClickListener(ToolClickListener.DRAWING_TOOL)
                        menuHolder.linesButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_lines,
                                R.string.draw_lines,
                                1,
                                false
                            ).apply {
                                setOnClickListener(ToolClickListener.LINE_EDITOR_TOOL)
                            }
                        configureColumns(
                            menuHolder.menuContainer
                        )
                        // The erase button spans columnCount, which is 2 here, so it takes a full
                        // row of its own.
                        menuHolder.eraseButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_eraser,
                                R.string.erase,
                                columnCount,
                                false
                            ).apply {
                                setOnClickListener(ToolClickListener.ERASER_FIX_TOOL)
                            }

                    } else {
                        // Without the resource flag, only the mask tool is added and it gets
                        // DRAWING_TOOL_ALT. eraseButton is not assigned in this branch.
                        menuHolder.drawingEditor =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_mask,
                                R.string.draw_mask,
                                1,
                                false
                            )
                        menuHolder.drawingEditor.setOnClickListener(ToolClickListener.DRAWING_TOOL_ALT)
                    }
                }
                MenuType.EDITION_CAPTURE -> {
                    // The capture menu always has the verticality and mask tools. The lines and
                    // erase tools are added only when the flag resource is true.
                    menuHolder.verticalityButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_verticality,
                            R.string.correct_verticality,
                            1,
                            false
                        )
                            .apply {
                                setOnClickListener(ToolClickListener.VERTICALITY_TOOL)
                            }
                    configureColumns(menuHolder.menuContainer)
                    menuHolder.drawingEditor =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1,
                            false
                        )
                    menuHolder.drawingEditor.setOnClickListener(ToolClickListener.DRAWING_TOOL_ALT_2)
                    if (menuHolder.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        menuHolder.linesButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_lines,
                                R.string.draw_lines,
                                1,
                                false
                            ).apply {
                                setOnClickListener(ToolClickListener.LINE_EDITOR_TOOL_ALT)
                            }
                        configureColumns(
                            menuHolder.menuContainer
                        )
                        menuHolder.eraseButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_eraser,
                                R.string.erase,
                                columnCount,
                                false
                            ).apply {
                                setOnClickListener(ToolClickListener.ERASER_FIX_TOOL_ALT)
                            }

                    }
                }
                // With canEnable there are four buttons in two columns: new word, duplicate, reset
                // and delete. Without it there are only duplicate and delete in one column. This
                // branch and CREATION do not assign drawingEditor.
                MenuType.EDITION_ROOM -> {
                    if (canEnable) {
                        menuHolder.newWordButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_add,
                                R.string.new_word,
                                1,
                                false
                            ).apply {
                                setOnClickListener(MenuItemClickListener(3, this@ToolProjectMenu))
                            }
                    }
                    menuHolder.duplicateButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_duplicate,
                            R.string.duplicate,
                            1,
                            false
                        ).apply {
                            setOnClickListener(MenuItemClickListener(4, this@ToolProjectMenu))
                        }
                    if (canEnable) {
                        configureColumns(menuHolder.menuContainer)
                        menuHolder.resetButton =
                            createMenuButton(
                                inflater,
                                menuHolder.menuContainer,
                                R.drawable.ic_action_reset,
                                R.string.empty,
                                1,
                                false
                            ).apply {
                                setOnClickListener(MenuItemClickListener(5, this@ToolProjectMenu))
                            }
                    }

                    menuHolder.deleteButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_delete,
                            R.string.delete,
                            1,
                            false
                        ).apply {
                            setOnClickListener(MenuItemClickListener(6, this@ToolProjectMenu))
                        }
                }
                MenuType.CREATION -> {
                    // Creation has a single save button spanning columnCount, which is 1 for this
                    // type.
                    menuHolder.saveButton =
                        createMenuButton(
                            inflater,
                            menuHolder.menuContainer,
                            R.drawable.ic_action_add,
                            R.string.save,
                            columnCount,
                            false
                        ).apply {
                            setOnClickListener(MenuItemClickListener(2, this@ToolProjectMenu))
                        }
                }
            }
            // The eraser is enabled only when a base capture exists and its mask is valid. With no
            // capture, the button's enabled state is left unchanged.
            menuHolder.eraseButton?.let { eraseButton ->
                projectViewModel.project.environment().currentBaseCapture()?.let { capture ->
                    eraseButton.isEnabled = capture.mask().isValid()
                }
            }

            // Runs after every button exists, so the binding action sees the complete grid.
            performTransaction(MenuBindingAction)
        }
    }

    /**
     * Views are looked up in onCreate2. Reading a lateinit field before it is assigned throws
     * UninitializedPropertyAccessException. drawingEditor is assigned only by the whitepage and
     * capture branches of BindAction.
     */
    class MenuHolder(rootView: View) : BaseViewHolder(rootView) {
        lateinit var menuContainer: TalrerelGridLayout

        /**
         * Wraps the title view the first time it is used. onCreate2 and onDestroy2 forward to it.
         */
        val inputController by lazy {
            ConfiguratorCloseTitle(findView(R.id.fragment_project_menu_title))
        }
        lateinit var topInputsContainer: ViewGroup

        lateinit var drawingEditor: View
        var eraseButton: View? = null
        var linesButton: View? = null
        var verticalityButton: View? = null
        var whitepageButton: View? = null

        var saveButton: View? = null
        var newWordButton: View? = null
        var duplicateButton: View? = null
        var resetButton: View? = null
        /**
         * Unlike the other button fields, this one is typed as TalrerelButton.
         */
        var deleteButton: TalrerelButton? = null

        /**
         * Grid cursor used by advanceRow. BindAction resets it to columnCount, 0 and 0.
         */
        var columnCount = 0
        var rowIndex = 0
        var columnIndex = 0

        /**
         * Maps each form field to its EditText. It is filled by addProjectFields and emptied in
         * onDestroy2.
         */
        val editTexts = HashMap<ProjectFormFields.InputField, EditText>()

        /**
         * The bottom layout takes the full width with a darker background. The side layout uses
         * the visualization_project_menu_width dimension with a transparent background. Height is
         * always full.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            view.layoutParams.run {
                width =
                    if (bottomMenuUi) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelOffset(
                        R.dimen.visualization_project_menu_width
                    )
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            menuContainer = findView(R.id.fragment_project_menu_container)

            topInputsContainer = findView(R.id.fragment_project_menu_top_inputs)

            val backgroundColor = AppResources.getColorCompat(
                context,
                if (bottomMenuUi) {
                    R.color.background_darker
                } else {
                    R.color.background_transparent
                }
            )

            menuContainer.setBackgroundColor(backgroundColor)
            topInputsContainer.setBackgroundColor(backgroundColor)

            // Called last, after the holder's own views are found and coloured.
            inputController.onCreate2(savedInstanceState)
        }

        override fun onDestroy2() {
            // Emptied so the holder keeps no references to EditText views after destroy.
            editTexts.clear()
            inputController.onDestroy2()
        }

        // Starts a new row when forced or when the button would not fit in the current one
        fun advanceRow(colspan: Int, force: Boolean) {
            // With columnCount 2, columnIndex 1 and colspan 2, the sum 1 + 2 > 2 moves to column 0
            // of the next row. When columnIndex is 0, force has no effect, so no empty row is
            // made. The method never advances columnIndex itself.
            if ((columnIndex != 0 && force) || columnIndex + colspan > columnCount) {
                columnIndex = 0
                rowIndex++
            }
        }
    }

    /**
     * Passed to setCreationMode, which forwards it in a ModeSetupAction.
     */
    enum class CreationMode {
        BASIC, DUPLICATE, FROM_SCRATCH
    }

    /**
     * isEdition picks the title and is negated for addProjectFields.
     */
    enum class MenuType(internal val isEdition: Boolean) {
        CREATION(false), EDITION_CAPTURE(true), EDITION_WHITEPAGE(true), EDITION_ROOM(true);

        companion object {
            fun forProject(project: Project): MenuType = if (project.isSavedForUser) {
                // Environment types by ordinal; unknown types fall back to room edition
                when (project.environment().type()?.ordinal) {
                    0, 1 -> EDITION_ROOM
                    3 -> EDITION_CAPTURE
                    4 -> EDITION_WHITEPAGE
                    else -> EDITION_ROOM
                }
            } else {
                CREATION
            }
        }
    }
}
