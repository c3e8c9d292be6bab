/*
 * Base fragment for parametric catalog steps: it inflates a shared frame with a title, a validate
 * button and a scroll view, and places the subclass layout inside that scroll view. On attach it
 * finds its CatalogController through the screen host, and on create it flags the parametric data
 * according to the catalog item. Each view creation reads the controller's display mode to set the
 * padding, and the controller is cleared again on detach. Subclasses supply the layout, texts and
 * selection logic, while view holders save and release their own state.
 */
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
import app.search.panel.catalog.CatalogController
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals as ParametricDimension
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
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

        // For the item count steps' holders.
        /** Lets go of what the holder keeps for its views, once they are destroyed. */
        open fun release() {}

        /**
         * Routes the holder's destroy hook to release, so subclasses only need to override
         * release.
         */
        override fun onDestroy2() = release()

        /** Writes what the holder shows to [bundle], when the fragment saves its state. */
        open fun saveState(bundle: Bundle?) {}
    }

    /**
     * Catalog controller, set while the fragment is attached.
     */
    var controller: CatalogController? = null
    /**
     * Lazy, and it forces both the arguments and the item, so the fragment has to be built with
     * createArguments or first access throws.
     */
    val catalogItem by lazy { arguments!!.getParcelable<CatalogItem>(kCatalogItem)!! }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate and onCreateView, which both force-unwrap controller.
        controller = getController().findScreen(getTargetedController()) as CatalogController
        if (controller == null) {
            throw ClassCastException(
                activity!!.localClassName + " must " + "implement CatalogController"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag becomes true only when the catalog item carries a configuration; with no
        // arguments it is left unchanged.
        arguments?.run { controller!!.getParametricController().data.isPostFurnitureData = catalogItem.configuration != null }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater
        .inflate(R.layout.fragment_parametric__base, container, false)
        .apply {
            val scrollView = findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)
            // Inflated with the scroll view as parent for its layout params but not attached, then
            // added as the scroll view's child.
            scrollView.addView(inflater.inflate(getLayoutResId(), scrollView, false))
            viewState.bind(this, savedInstanceState, FragmentViewAction(this@CatalogParametricBaseFragment))
            val state = controller!!.displayMode
            // Only fullscreen mode adds the top inset to the existing top padding; for example, a
            // 16 px padding and a 24 px inset give 40 px.
            val topPadding = if (state === CatalogController.DisplayMode.FULLSCREEN) getTopInset() else 0
            setPadding(paddingLeft, paddingTop + topPadding, paddingRight, paddingBottom)
            scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, scrollView.paddingBottom)
            // Both texts come from the subclass hooks, and clicks on the validate button go to a
            // ParametricSearchClickListener built on this fragment.
            withContentHolder<T> {
                titleView.text = getTitle()
                validateButton.run {
                    text = getValidateText()
                    setOnClickListener(ParametricSearchClickListener(this@CatalogParametricBaseFragment))
                }
            }
        }

    // For the steps' holders (ParametricViewHolder.saveState).
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each holder writes its own values into the same outState bundle, after the base state
        // has been saved.
        runOnView { it.saveState(outState) }
    }

    override fun onDetach() {
        // Cleared before super.onDetach, so any use of controller!! after detaching throws.
        this.controller = null
        super.onDetach()
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int
    abstract fun getTitle(): String?
    abstract fun getAttributeValues(): Array<ParametricKey>
    abstract fun getAttributes(): Array<ParametricDimension>
    abstract fun getValidateText(): String?
    abstract fun updateSelection(values: Set<ParametricDimension>, attributes: Set<ParametricKey>)
    abstract fun validateSelection()
    abstract fun refresh()

    companion object {
        private const val kCatalogItem = "CATALOG_ITEM_KEY"

        @JvmStatic
        fun createArguments(item: CatalogItem, destination: ScreenController.Destination): Bundle = Bundle()
            .apply {
                // Drawer destinations open in DRAWER mode, and all others in NORMAL.
                val openingMode = if (destination.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
                BaseFragment.putOpeningArguments(this, openingMode, destination)
                putParcelable(kCatalogItem, item)
            }
    }
}
