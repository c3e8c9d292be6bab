/*
 * Shows a project list screen with a collapsible advanced search panel and a row of bottom action
 * buttons, hosted either in a drawer or as a full activity screen. onAttach looks up the
 * ProjectNavigation screen from the controller and opens the search into the child container.
 * onCreateView binds the view, wires the back and delete buttons, then, after layout, either
 * pushes a project-list item or hides the search. The inner ProjectSearchHolder builds the search
 * fields and bottom buttons in onCreate2, while ProjectSearchAdapter supplies field titles and
 * layout spans and maps the created inputs to form fields. projectNavigation is set in onAttach
 * and cleared in onDetach, and many members dereference it with !!, so they must only run while
 * the fragment is attached.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import com.google.android.gms.internal.measurement.zzds
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import app.search.panel.ItemList
import app.search.panel.ItemSelector
import app.search.panel.PageActions
import app.search.panel.ProjectNavigation
import app.search.panel.ScreenHost
import app.search.panel.SearchPanel
import app.main.client.android.interfaces.projects.ProjectController
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck as Refresh
import app.activities.base.ToolbarBehavior
import app.ralralix.listeners.FragmentViewAction
import app.dialogs.SortItemsDialog
import app.projects.ui.ProjectFragmentAction as ApplySearchAction
import app.projects.ui.FalseProvider
import app.projects.ui.ProjectItemCopier
import app.projects.ui.ProjectSearchCheck
import app.projects.ui.ProjectTitleMapper
import app.projects.ui.TagSuggestionsSetup
import app.projects.ui.ToolbarButtonsBinder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.AppResources
import app.support.SlideDirection as Handedness
import app.support.ItemLinkSpan
import app.support.ProjectFormFields
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.core.common.data.refresh.Refreshable as NavigationSection
import app.secure.prefs.AppParameters
import app.secure.prefs.SortingDefaults

/**
 * Sorting choices go through SortItemsDialog and are stored as a ProjectSorting ordinal. bindItem
 * rebuilds the toolbar title as a breadcrumb whenever the shown navigation item changes.
 */
class ProjectFragment : BaseFragment<ProjectFragment.ProjectSearchHolder>(), PageActions, ItemList<ProjectNavigationItem>, ItemSelector<ProjectNavigationItem>, ProjectController {
  /**
   * Assigned in onAttach and set back to null in onDetach; read by the inner classes and by the
   * navigation getter below.
   */
  var projectNavigation: ProjectNavigation? = null
  /**
   * Uses the button_rounded_radius dimension; only the isFirst flag varies, and the other three
   * flags are always passed as false.
   */
  private fun applyRoundedCorners(
    view: View,
    isFirst: Boolean
  ) {
    ViewUtils.applyRoundedCorners(view, resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(), isFirst, false, false, false)
  }

  fun setSearchVisible(visible: Boolean) {
    // Button states change only when the search action is available: opening the search disables
    // the bottom buttons, closing it enables them again.
    runOnView { it: ProjectSearchHolder ->
      if (this.projectNavigation!!.consumeAction(ProjectNavigation.Action.SEARCH)) {
        it.adapter.animateVisibility(visible, AnimationMode.ANIMATE)
        // Iterates DELETE, SEARCH and SORT, setting each button's state to the opposite of
        // visible.
        for (buttonType in bottomButtonTypes) {
          if (visible) {
            projectNavigation!!.setButtonState(buttonType, false)
          } else {
            projectNavigation!!.setButtonState(buttonType, true)
          }
        }
      }
    }
    // Runs even when the view block above did not, hiding the keyboard of whatever view currently
    // has focus in the activity.
    ViewUtils.hideKeyboard(requireActivity().currentFocus)
  }

  /**
   * These labels are also the lookup key in onSortingSelected, so two constants must not share a
   * string; a constant past ordinal 5 throws here and breaks both the sort dialog and the
   * selection.
   */
  private fun sortLabel(sorting: ProjectSorting): String {
    // ProjectSorting constants in declaration order: date, name and price, each followed by its inversed variant
    return when (sorting.ordinal) {
      0 -> this.getString(R.string.sort_by_date)
      1 -> this.getString(R.string.sort_by_date_inversed)
      2 -> this.getString(R.string.sort_by_name)
      3 -> this.getString(R.string.sort_by_name_inversed)
      4 -> this.getString(R.string.sort_by_price)
      5 -> this.getString(R.string.sort_by_price_inversed)
      else -> throw IllegalArgumentException("Unsupported sorting : $sorting")
    }
  }

  /**
   * Runs ProjectSearchCheck when the view is attached and FalseProvider otherwise; the result is
   * cast to Boolean, so both must yield one.
   */
  override fun isSearchChecked(): Boolean {
    return runIfViewAttached(FalseProvider , ProjectSearchCheck(this)) as Boolean
  }

  /**
   * Reverse lookup from label to constant. For example, the inversed name label matches ordinal 3
   * and 3 is stored; a label matching nothing falls back to SortingDefaults.defaultSorting.
   */
  override fun onSortingSelected(label: String) {
    var sorting = SortingDefaults.defaultSorting
    for (projectSorting in ProjectSorting.values()) {
      if (label == sortLabel(projectSorting)) {
        sorting = projectSorting
        break
      }
    }
    // Written before the invalidation and the refresh below, so both run after the new ordinal is
    // stored.
    AppParameters.setInt(requireContext(), "PROJECT_SORTING", sorting.ordinal)
    ItemSorting.invalidateProjectSorting()
    getController().refresh(NavigationSection.PROJECTS)
  }

  /**
   * Goes through runOnView, so ToolbarButtonsBinder gets the holder only when a view exists.
   */
  override fun setItem(item: ProjectNavigationItem) {
    runOnView(ToolbarButtonsBinder(this, item))
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_project, container, false)
    viewState.bind(view, savedInstanceState, FragmentViewAction(this))
    runOnView { it: ProjectSearchHolder ->
      it.getButton(ProjectNavigation.Action.BACK).setOnClickListener { v: View? -> projectNavigation!!.onButtonClick(ProjectNavigation.Action.BACK) }
      it.getButton(ProjectNavigation.Action.DELETE).setOnClickListener { v: View? -> projectNavigation!!.onButtonClick(ProjectNavigation.Action.DELETE) }
      // In drawer mode the title is fixed to the projects string with a back button; otherwise the
      // title comes from bindItem's breadcrumb.
      if (openingMode === OpeningMode.DRAWER) {
        setTitleText(zzds.d0(it, R.string.projects))
        applyBehavior(ToolbarBehavior.BACK)
      }
    }
    // Runs after layout. When pop(savedInstanceState != null) returns true, a fresh PROJECT_LIST
    // item is pushed; otherwise the search is hidden. The field texts are refilled in both cases.
    runOnViewLayout { it: ProjectSearchHolder ->
      if (projectNavigation!!.searchProvider.itemsProvider!!
          .pop(savedInstanceState != null)
      ) {
        projectNavigation!!.searchProvider.itemsProvider
          ?.push(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST))
      } else {
        projectNavigation!!.hideSearch()
      }
      it.adapter.fillFieldTexts()
    }
    return view
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The destination follows openingMode, and newInstance derives openingMode from the
    // destination, so PROJECTS_IN_ACTIVITY pairs with NORMAL and PROJECTS_IN_DRAWER with DRAWER.
    projectNavigation = getController().findScreen( if (openingMode === OpeningMode.DRAWER) ScreenHost.Destination.PROJECTS_IN_DRAWER else ScreenHost.Destination.PROJECTS_IN_ACTIVITY) as ProjectNavigation
    if (projectNavigation == null) {
      throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
    }
    // The search is opened into the child container through childFragmentManager; this fragment is
    // passed to onItemChanged here and to onItemSelected in onDetach.
    projectNavigation!!.openSearch(R.id.fragment_project_container, openingMode, childFragmentManager)
    projectNavigation!!.onItemChanged(this)
  }

  override fun showSearch() {
    runOnView { _: ProjectSearchHolder -> setSearchVisible(true) }
  }

  /**
   * A sort dialog restored by the child fragment manager is a new instance with no listener, so it
   * is found by its tag and reconnected here.
   */
  override fun onStart() {
    super.onStart()
    val sortFragment = childFragmentManager.findFragmentByTag(DialogType.SORT.toString()) as SortItemsDialog?
    if (sortFragment != null) {
      sortFragment.listener = this
    }
  }

  /**
   * onItemSelected must run before the field is cleared; after this line, any !! access to
   * projectNavigation throws.
   */
  override fun onDetach() {
    projectNavigation!!.onItemSelected(this)
    projectNavigation = null
    super.onDetach()
  }

  override fun createContentHolder(view: View): ProjectSearchHolder {
    return ProjectSearchHolder(view, ProjectSearchAdapter(view))
  }

  /**
   * Returns silently before STARTED, because committing a DialogFragment after state is saved
   * throws IllegalStateException.
   */
  override fun showSortDialog() {
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      return
    }
    val labels = Lists.newArrayListWithCapacity<String>(ProjectSorting.values().size)
    for (projectSorting in ProjectSorting.values()) {
      labels.add(sortLabel(projectSorting))
    }
    val title = getString(R.string.sort).capitalize()
    val positiveText = getString(R.string.validate)
    val selectedLabel = sortLabel(ItemSorting.projectSorting())
    val dialog = SortItemsDialog()
    val args = Bundle()
    args.putSerializable("DialogKey", DialogType.SORT)
    args.putBoolean("DestructiveModeKey", false)
    args.putString("TitleKey", title)
    args.putString("PositiveTextKey", positiveText)
    args.putSerializable("SORT_ITEMS_KEY", labels)
    // Labels follow values() order, so the index equals the ordinal of the current sorting (price
    // gives 4); indexOf yields -1 if the label is missing.
    args.putInt("SELECTED_ITEM_KEY", labels.indexOf(selectedLabel))
    dialog.arguments = args
    dialog.listener = this
    // The tag is "SORT", the same tag onStart looks up.
    dialog.show(childFragmentManager, DialogType.SORT.toString())
  }

  /**
   * Does nothing if no items provider exists. Entries are joined with "/", and every entry except
   * the last gets an ItemLinkSpan. For example, entries A, B, C give "A/B/C" with links on A and B
   * only.
   */
  override fun bindItem(
    newItem: ProjectNavigationItem,
    direction: Handedness
  ) {
    val navigation = projectNavigation?.searchProvider?.itemsProvider
    if (navigation != null) {
      val context = requireContext()
      val asNavigation = projectNavigation!!.searchProvider.itemsProvider!!
      val labelMapper = ProjectTitleMapper(this)
      val mapper = ProjectItemCopier
      val color = AppResources.getColorCompat(context, R.color.button_themable_default_top_color)
      val destination = SpannableStringBuilder()
      for (i in asNavigation.entries.indices) {
        if (destination.isNotEmpty()) {
          destination.append("/")
        }
        // Captured after the separator is appended, so each span covers only the label and not the
        // "/".
        val sourceStart = destination.length
        val item = asNavigation.entries[i]
        destination.append(labelMapper(item))
        if (i < asNavigation.entries.size - 1) {
          val items = mapper(item)
          destination.setSpan(ItemLinkSpan(projectNavigation!!, items, color, color), sourceStart, destination.length, 0)
        }
      }
      setTitleText(destination)
      // The drawer icon shows only at the root in NORMAL mode; every other case gets a back
      // button.
      applyBehavior(if (navigation.isRoot && openingMode === OpeningMode.NORMAL) ToolbarBehavior.DRAWER else ToolbarBehavior.BACK)
      // The search is shown only for SEARCH_RESULT items, which also disables the bottom buttons
      // through setSearchVisible.
      setSearchVisible(newItem.displayMode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
    }
  }

  /**
   * Same check as isSearchChecked, with the same FalseProvider fallback when no view is attached.
   */
  override fun isSearchOpen(): Boolean {
    return runIfViewAttached(FalseProvider , ProjectSearchCheck(this)) as Boolean
  }

  override fun clearItems() {
    runOnView { it: ProjectSearchHolder -> it.adapter.scheduleFieldsPopulate(false) }
  }

  /**
   * Always reports a non-empty list.
   */
  override fun isEmpty(): Boolean {
    return false
  }

  /**
   * The constant's name serves as the dialog's fragment tag and is passed as the "DialogKey"
   * argument.
   */
  enum class DialogType {
    SORT
  }

  /**
   * Offers only advanced fields: simpleFields is empty, hasSimpleFields is false and
   * canUseAdvanced is true.
   */
  inner class ProjectSearchAdapter(view: View) : SearchPanel.BaseSearchPanel<ProjectField, SearchField>(view) {
    /**
     * Filled in ProjectSearchHolder.onCreate2 as NAME, PRICE, optional CUSTOMER and USER_LOGIN,
     * then optional CUSTOM_TAGS; cleared in onDestroy2.
     */
    val searchFieldsToDisplay = ArrayList<ProjectField>()
    val searchFieldsAsProjectInputs = HashMap<ProjectFormFields.InputField, EditText>()
    override val simpleFields: List<ProjectField>
      get() = emptyList()
    override val advancedFields: List<ProjectField>
      get() = searchFieldsToDisplay.map { shown -> projectNavigation!!.searchProvider.search.fields().first { it.predefined == shown.predefined } }
    override val canUseAdvanced: Boolean
      get() = true
    override val hasSimpleFields: Boolean
      get() = false

    /**
     * The map is rebuilt from scratch and takes only the first EditText of each field. PRICE falls
     * to the else branch and gets no entry.
     */
    override fun onFieldsReady(textViews: Map<ProjectField, Array<EditText>>) {
      runOnView(TagSuggestionsSetup(this@ProjectFragment))
      searchFieldsAsProjectInputs.clear()
      for (entry in textViews.entries) {
        val field = entry.component1() as ProjectField
        val views: Array<EditText> = entry.component2() as Array<EditText>
        when (field.predefined) {
          SearchField.NAME -> searchFieldsAsProjectInputs[ProjectFormFields.InputField.NAME] = views[0]
          SearchField.CUSTOMER -> searchFieldsAsProjectInputs[ProjectFormFields.InputField.CUSTOMER] = views[0]
          SearchField.USER_LOGIN -> searchFieldsAsProjectInputs[ProjectFormFields.InputField.LOGIN] = views[0]
          SearchField.CUSTOM_TAGS -> searchFieldsAsProjectInputs[ProjectFormFields.InputField.TAGS] = views[0]
          else -> {}
        }
      }
    }

    /**
     * Any predefined value without a branch throws, so a field added to searchFieldsToDisplay also
     * needs a branch here and in getFieldDetail.
     */
    override fun getFieldTitle(context: Context, field: ProjectField): String {
      field as ProjectField
      return when (field.predefined as SearchField?) {
        SearchField.NAME -> zzds.d0(this, R.string.name)
        SearchField.CUSTOMER -> zzds.d0(this, R.string.customer)
        SearchField.USER_LOGIN -> zzds.d0(this, R.string.seller)
        SearchField.CUSTOM_TAGS -> zzds.d0(this, R.string.keyword)
        SearchField.PRICE -> zzds.d0(this, R.string.price)
        else -> throw IllegalArgumentException("Unknown search field : ${field.predefined}")
      }
    }

    /**
     * Text fields get an empty detail; PRICE reuses its title string.
     */
    override fun getFieldDetail(context: Context, field: ProjectField): String {
      field as ProjectField
      return when (field.predefined as SearchField?) {
        SearchField.NAME,
        SearchField.CUSTOMER,
        SearchField.USER_LOGIN,
        SearchField.CUSTOM_TAGS -> ""
        SearchField.PRICE -> zzds.d0(this, R.string.price)
        else -> throw IllegalArgumentException("Unknown search field : ${field.predefined}")
      }
    }

    override fun getFieldDescription(context: Context, field: ProjectField): String {
      field as ProjectField
      return ""
    }

    override fun getFieldSubtitle(context: Context, field: ProjectField): String {
      field as ProjectField
      return ""
    }

    override fun getFieldColumns(field: ProjectField, expanded: Boolean): Int {
      return if (expanded) 2 else 1
    }

    /**
     * Only a collapsed field that is not MINMAX spans one row. Collapsed NAME spans 1, while PRICE
     * (MINMAX) spans 2 whether or not it is expanded.
     */
    override fun getFieldRowSpan(field: ProjectField, expanded: Boolean): Int {
      return if (!expanded && (field as ProjectField).searchType !== FieldSearchType.MINMAX) 1 else 2
    }

    /**
     * Both collections are cleared after the base cleanup, so the next onCreate2 refills them from
     * empty.
     */
    override fun onDestroy2() {
      super.onDestroy2()
      searchFieldsAsProjectInputs.clear()
      searchFieldsToDisplay.clear()
    }
  }

  inner class ProjectSearchHolder(view: View, val adapter: ProjectSearchAdapter) : BaseViewHolder(view) {
    /**
     * Assigned at the end of onCreate2; calling getButton earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomButtons: SearchPanel.ButtonsAnimator

    override fun onCreate2(savedInstanceState: Bundle?) {
      // The drawer layout uses multiple columns; the activity layout does not.
      val isLayoutMultiColumn = openingMode === OpeningMode.DRAWER
      adapter.searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, SearchField.NAME))
      adapter.searchFieldsToDisplay.add(ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 1, SearchField.PRICE))
      // the tags field takes the next free id, which depends on the optional customer fields
      var tagsFieldId = 2L
      if (resources.getBoolean(R.bool.enable_project_customer_field)) {
        adapter.searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 2, SearchField.CUSTOMER))
        adapter.searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 3, SearchField.USER_LOGIN))
        tagsFieldId = 4L
      }
      // With the customer fields off, tags get id 2; with them on, CUSTOMER and USER_LOGIN take 2
      // and 3 and tags get 4.
      if (resources.getBoolean(R.bool.enable_project_tags)) {
        adapter.searchFieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, tagsFieldId, SearchField.CUSTOM_TAGS))
      }
      // The first callback runs ApplySearchAction on the view; the second resets the ProjectSearch
      // and refills the field texts to match.
      adapter.setSearchState(
        projectNavigation!!.searchProvider.search!!, projectNavigation!!, isLayoutMultiColumn, false,
        { runOnView(ApplySearchAction(this@ProjectFragment)) },
        {
          (projectNavigation!!.searchProvider.search!! as ProjectSearch).reset()
          adapter.fillFieldTexts()
        })
      // Runs only after the field list and the search state are set.
      adapter.onCreate2(savedInstanceState)
      val views = HashMap<Enum<*>, View>()
      val view = this.findView<View>(R.id.fragment_project_bottom_buttons)
      val buttonsContainer = view as LinearLayout
      val inflater = LayoutInflater.from(context)
      // Twelve weight units in landscape for the activity destination, six otherwise. The spacer
      // takes what the buttons leave: portrait with SORT and SEARCH gives 6 - 5 = 1, landscape
      // activity gives 12 - 5 = 7, and neither button gives 6 - 3 = 3.
      val expectedSpace = if (isLandscape && getTargetedController() === ScreenHost.Destination.PROJECTS_IN_ACTIVITY) 12 else 6
      buttonsContainer.weightSum = expectedSpace.toFloat()
      views[ProjectNavigation.Action.BACK] = this.findView<View>(R.id.fragment_project_back_button)
      var requiredWeight = 3
      // DELETE is always created, with top set to true, so it gets the isFirst corner treatment.
      views[ProjectNavigation.Action.DELETE] = createBottomButton(this@ProjectFragment, inflater, buttonsContainer, top = true, middle = false, type = ProjectNavigation.Action.DELETE)
      // SORT and SEARCH exist only when consumeAction returns true, and each adds one unit to
      // requiredWeight.
      if (projectNavigation!!.consumeAction(ProjectNavigation.Action.SORT)) {
        views[ProjectNavigation.Action.SORT] = createBottomButton(this@ProjectFragment, inflater, buttonsContainer, top = false, middle = false, type = ProjectNavigation.Action.SORT)
        requiredWeight++
      }
      if (projectNavigation!!.consumeAction(ProjectNavigation.Action.SEARCH)) {
        views[ProjectNavigation.Action.SEARCH] = createBottomButton(this@ProjectFragment, inflater, buttonsContainer, top = false, middle = true, type = ProjectNavigation.Action.SEARCH)
        requiredWeight++
      }
      // The animator receives every button in views, including BACK, which comes from the layout
      // rather than from createBottomButton.
      bottomButtons = SearchPanel.ButtonsAnimator(buttonsContainer, AnimationType.FROM_SIDE_VERTICAL, AnimationType.TO_THE_BOTTOM, views)
      val spacerParams = buttonsContainer.findViewById<View>(R.id.fragment_project_buttons_spacer).layoutParams as LinearLayout.LayoutParams
      spacerParams.weight = (expectedSpace - requiredWeight).toFloat()
    }

    override fun onDestroy2() {
      adapter.onDestroy2()
    }

    /**
     * SORT and SEARCH are in the animator's map only if onCreate2 created them.
     */
    fun getButton(button: ProjectNavigation.Action): View {
      return bottomButtons.getButtonView(button)
    }

    fun setButtonVisible(button: ProjectNavigation.Action, visible: Boolean) {
      bottomButtons.setButtonVisible(button, visible)
    }

    // For ToolbarButtonsBinder: a bottom button enabled or not, and its view.
    fun setActionEnabled(button: ProjectNavigation.Action, enabled: Boolean) {
      getButton(button).isEnabled = enabled
    }

    fun actionView(button: ProjectNavigation.Action): View = getButton(button)
  }

  /**
   * Tag suggestions are rebuilt only when Refresh.shouldRefresh accepts PROJECTS for the given
   * kinds.
   */
  override fun refresh(vararg kinds: NavigationSection) {
    if (Refresh.shouldRefresh(NavigationSection.PROJECTS, false, *kinds)) {
      runOnView(TagSuggestionsSetup(this))
    }
  }

  companion object {
    /**
     * Set in init to DELETE, SEARCH, SORT; setSearchVisible walks them in that order.
     */
    private val bottomButtonTypes: Array<ProjectNavigation.Action>
    /**
     * Each button is added to the parent as soon as it is inflated, so the on-screen order follows
     * the call order in onCreate2: DELETE, SORT, SEARCH.
     */
    private fun createBottomButton(
      fragment: ProjectFragment,
      inflater: LayoutInflater,
      parent: ViewGroup,
      top: Boolean,
      middle: Boolean,
      type: ProjectNavigation.Action
    ): View {
      val view = inflater.inflate(R.layout.item_bottom_menu_icon, parent, false) as TalrerelImageButton
      parent.addView(view)
      val layoutParams = view.layoutParams as LinearLayout.LayoutParams
      // buttons overlap by 3dp, except the last one
      layoutParams.rightMargin = if (middle) 0 else -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, fragment.requireContext().resources.displayMetrics).toInt()
      fragment.applyRoundedCorners(view, top)
      // Only SORT, DELETE and SEARCH have icons; passing BACK throws.
      @DrawableRes val iconId = when (type) {
        ProjectNavigation.Action.SORT -> R.drawable.ic_action_sort
        ProjectNavigation.Action.DELETE -> R.drawable.ic_action_delete
        ProjectNavigation.Action.SEARCH -> R.drawable.ic_action_search
        else -> throw IllegalArgumentException("Unsupported button type : $type")
      }
      view.setImageResource(iconId)
      return view
    }


    /**
     * PROJECTS_IN_ACTIVITY opens in NORMAL mode, and any other destination opens in DRAWER mode.
     */
    fun newInstance(targetedController: ScreenHost.Destination): ProjectFragment {
      val fragment = ProjectFragment()
      val args = Bundle()
      putOpeningArguments(args, if (targetedController === ScreenHost.Destination.PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER, targetedController)
      fragment.arguments = args
      return fragment
    }

    init {
      bottomButtonTypes = arrayOf(ProjectNavigation.Action.DELETE, ProjectNavigation.Action.SEARCH, ProjectNavigation.Action.SORT)
    }
  }

  // For ProjectSearchCheck, ToolbarButtonsBinder: the screen under the name they read it by, and
  // a bottom button's view shown or hidden.
  val navigation: ProjectNavigation?
    get() = projectNavigation

  /**
   * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
   */
  fun setViewVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
  }
}
