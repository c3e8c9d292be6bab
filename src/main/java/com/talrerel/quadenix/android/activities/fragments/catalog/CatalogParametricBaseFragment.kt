package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.search.panel.ScreenHost as ScreenController
import app.client.core.android.interfaces.controllers.catalog.CatalogController
import app.client.core.android.interfaces.controllers.catalog.ParametricSearch.Criteria.ParametricDimension
import app.client.core.android.interfaces.controllers.catalog.ParametricSearch.Criteria.ParametricKey
import app.ralralix.listeners.FragmentViewAction
import app.catalog.handlers.ParametricSearchClickListener
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Catalog item fragment with a validate button (parametric).
 *
 * @param T View holder type of the fragment.
 */
abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.ParametricViewHolder> :
    BaseFragment<T>() {
    abstract class ParametricViewHolder(view: View) : BaseViewHolder(view) {
        val titleView by lazy { findView(R.id.fragment_parametric_title) as TextView }
        val validateButton by lazy { findView(R.id.fragment_parametric_validate) as Button }
    }

    /**
     * Catalog controller, set while the fragment is attached.
     */
    var controller: CatalogController? = null
    /**
     * Requires arguments created by createArguments; otherwise the first access throws.
     */
    val catalogItem by lazy { arguments!!.getSerializable(kCatalogItem) as CatalogItem }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller comes from the host for the targeted screen and is cleared again in
        // onDetach, so it is non-null only while attached.
        controller = controllerHost.getScreen(targetedController) as CatalogController
        // The cast already throws if the screen is not a CatalogController; this check covers a
        // null screen.
        if (controller == null) {
            throw ClassCastException(
                activity!!.localClassName + " must " + "implement CatalogController"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parametric mode is on only when the catalog item carries a configuration; it requires
        // arguments and an attached controller.
        arguments?.run { controller!!.catalogState.parametric.isParametric = catalogItem.configuration != null }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater
        .inflate(R.layout.fragment_parametric__base, container, false)
        .apply {
            val scrollView = findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)
            // Subclass content is inflated into the shared scroll view of the base layout.
            scrollView.addView(inflater.inflate(getLayoutResId(), scrollView, false))
            viewState.bind(this, savedInstanceState, FragmentViewAction(this@CatalogParametricBaseFragment))
            val state = controller!!.displayMode
            // In fullscreen mode the top inset is added on top of the existing padding so content
            // clears the system bar; otherwise padding is unchanged.
            val topPadding = if (state === CatalogController.DisplayMode.FULLSCREEN) controllerHost.getTopInset() else 0
            setPadding(paddingLeft, paddingTop + topPadding, paddingRight, paddingBottom)
            // Sets the scroll view padding to its current values, leaving it unchanged.
            scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, scrollView.paddingBottom)
            // Title and button text come from the subclass, so they are read once the view holder
            // exists.
            runOnView {
                titleView.text = getTitle()
                validateButton.run {
                    text = getValidateText()
                    setOnClickListener(ParametricSearchClickListener(this@CatalogParametricBaseFragment))
                }
            }
        }

    override fun onDetach() {
        // Cleared before super so the controller is not held past detachment.
        this.controller = null
        super.onDetach()
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int
    abstract fun getTitle(): String?
    abstract fun getAttributeValues(): Array<ParametricKey?>?
    abstract fun getAttributes(): Array<ParametricDimension?>?
    abstract fun getValidateText(): String?
    abstract fun updateSelection(values: Set<ParametricKey?>?, attributes: Set<ParametricDimension?>?)
    abstract fun validateSelection()
    abstract fun refresh()

    companion object {
        private const val kCatalogItem = "CATALOG_ITEM_KEY"

        @JvmStatic
        fun createArguments(item: CatalogItem, destination: ScreenController.Destination): Bundle = Bundle()
            .apply {
                // Drawer destinations open in drawer mode, all others in normal mode.
                val openingMode = if (destination.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
                BaseFragment.ARGUMENTS.bind(this, openingMode, destination)
                putSerializable(kCatalogItem, item)
            }
    }
}
