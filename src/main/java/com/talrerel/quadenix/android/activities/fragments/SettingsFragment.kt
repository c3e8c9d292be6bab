/*
 * Shows a settings list in a RecyclerView, fed by a SettingsController looked up from the host in
 * onAttach, with a text overlay for license files. The adapter is created in onCreate and the
 * controller is set in onAttach. Both are dereferenced with !!, so any callback before those steps
 * or after onDetach throws. refresh() turns controller rows into adapter items and submits them on
 * the adapter's main handler. Row clicks either show license text in the overlay or open the
 * website link. A back press first closes a visible overlay.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.cart.SettingsAdapter
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck as Refresher
import app.ralralix.listeners.FragmentViewAction
import app.ralralix.listeners.ScreenshotIndexAction
import app.search.panel.ScreenHost as Controller
import com.talrerel.quadenix.android.interfaces.controllers.SettingsController
import com.talrerel.quadenix.android.interfaces.listeners.SettingsCallbacks
import app.ui.rows.LicenseRow
import app.ui.rows.Row
import com.talrerel.quadenix.android.models.settings.WebsiteRow
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AnimationType
import app.support.ScrollRunnable
import app.support.ValueProvider
import app.support.ViewAnimator
import app.support.AppResources.getColorCompat
import com.talrerel.quadenix.android.util.hideKeyboard
import com.talrerel.quadenix.android.util.openUrl
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import com.talrerel.quadenix.android.util.setTextFromRes
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.core.common.data.refresh.Refreshable as RefreshableType
import app.crash.report.CrashReporter
import app.cart.controller.report
import java.io.IOException

class SettingsFragment : BaseFragment<SettingsFragment.SettingsViewHolder>(), SettingsController.ItemListener, ItemAdapter.DataListener,
    SettingsCallbacks {

    /**
     * Set in onAttach and cleared in onDetach. The listener is removed in onDetach so controller
     * callbacks stop before this becomes null.
     */
    private var settingsController: SettingsController? = null
    /**
     * Created in onCreate rather than onCreateView, so it exists before refresh() checks it and is
     * reused when the view is recreated.
     */
    var adapter: SettingsAdapter? = null

    override fun onDone() {
        // Marks every row from position 0 through itemCount as changed, so all bound rows rebind.
        adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    override fun refresh(vararg refreshables: RefreshableType) {
        super.refresh(*refreshables)
        // Only reacts when Refresher.shouldRefresh reports SETTINGS among the refreshables and the
        // adapter exists. Otherwise only the base refresh runs.
        if (Refresher.shouldRefresh(RefreshableType.SETTINGS, false, *refreshables) && adapter != null) {
            val items = settingsController!!.items.map { item -> adapter!!.createItem(item) }.toMutableList()
            // An empty controller list is submitted empty. Otherwise one extra SettingsListItem is
            // appended, built from false and the host's scrollOffset(), so three rows give four
            // items.
            if (items.isNotEmpty())
                items.add(
                    adapter!!.SettingsListItem(
                        false,
                        getController().scrollOffset()
                    )
                )
            val itemAdapter: ItemAdapter<SettingsAdapter.SettingsListItem> = adapter!!
            // Submission is posted to the adapter's main handler, so the list is replaced after
            // the current work on that handler finishes.
            itemAdapter.mainHandler.post { itemAdapter.submitItems(items) }
        }
    }

    override fun onItemClicked2(item: Row) {
        runOnView { v ->
            when (item) {
                is LicenseRow -> {
                    // A licenseRes of 0 clears the text and leaves the overlay's visibility as it
                    // was.
                    if (item.licenseRes != 0)
                        try {
                            // The overlay is shown before loading. If reading the resource throws
                            // IOException, the error is reported as DISPLAYED and the overlay is
                            // hidden again.
                            v.setFileVisible(true)
                            v.fileText.setTextFromRes(item.licenseRes)
                        } catch (e: IOException) {
                            requireActivity().report(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, e))
                            v.setFileVisible(false)
                        }
                    else
                        v.fileText.text = ""
                }

                is WebsiteRow -> requireActivity().openUrl(getString(R.string.about_website_link))
            }
        }
    }

    override fun onItemClicked(item: Row?) {
        // A null row returns at once. Otherwise the row is wrapped with createItem and located
        // with indexOf, and a negative index means nothing is refreshed.
        adapter!!.indexOf(adapter!!.createItem(item ?: return)).takeIf { it >= 0 }?.let {
            adapter!!.notifyItemChanged(it)
        }
    }

    override fun onItemsSwapped(target: Row, toFocus: Row) {
        runOnView {
            val targetIndex = adapter!!.indexOf(adapter!!.createItem(target))
            // Nothing happens if the target row is not in the list. sourceIndex is not checked and
            // may be -1 when passed on.
            if (targetIndex >= 0) {
                val sourceIndex = adapter!!.indexOf(adapter!!.createItem(toFocus))
                // The same provider is checked now and handed to ScrollRunnable, which can check
                // the view state again when it runs.
                val isViewAvailable = ValueProvider(viewState)
                if (isViewAvailable()) {
                    val runnable = ScrollRunnable(
                        isViewAvailable,
                        true,
                        it.recyclerView,
                        targetIndex,
                        ScreenshotIndexAction(this, sourceIndex)
                    )
                    // Posted to the RecyclerView's queue, so the scroll runs later rather than
                    // inside this callback.
                    it.recyclerView.post(runnable)
                }
            }
        }
    }

    /**
     * FileDismissFunction receives the holder and the handleBack lambda as its default. A visible
     * overlay is hidden and the press is consumed; otherwise handleBack supplies false.
     */
    override fun onBackPressed(): Boolean =
        runIfViewAttached(
            { handleBack(this) },
            FileDismissFunction
        )

    override fun createContentHolder(view: View) = SettingsViewHolder(view)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settingsController = getController().findScreen(getTargetedController()) as SettingsController
        if (settingsController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement SettingsController")
        }
        // Refreshes the controller only when it is not yet ready, then registers this fragment so
        // its row callbacks arrive here.
        settingsController!!.takeIf { !it.isReady }?.refresh()
        settingsController!!.setListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SettingsAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_settings, container, false).apply {
            // Binds the inflated view and saved state before runOnView below uses the holder.
            viewState.bind(this, savedInstanceState,FragmentViewAction(this@SettingsFragment))
            runOnView {
                val res = it.resources
                it.recyclerView.setHasFixedSize(true)
                // Sets up a linear list with vertical dividers. The returned object is registered
                // both as the data listener that calls onDone and as a lifecycle listener.
                RecyclerSetup.createLinear(it.recyclerView, adapter!!, DividerItemDecoration.VERTICAL).apply {
                    setDataListener(this@SettingsFragment)
                    this@SettingsFragment.addLifecycleListener(this)
                }
                // Non-COMMENT modes get a darker background and side padding. COMMENT mode gets a
                // transparent background, a fixed width and no padding.
                if (settingsController!!.mode != SettingsController.Mode.COMMENT) {
                    it.recyclerView.setBackgroundColor(getColorCompat(it.context, R.color.background_darker))
                    val sideMargin = res.getDimensionPixelOffset(R.dimen.settings_side_margin)
                    it.recyclerView.setPadding(sideMargin, 0, sideMargin, 0)
                } else {
                    it.recyclerView.setBackgroundColor(getColorCompat(it.context, R.color.background_transparent))
                    val commentLayout = it.recyclerView.layoutParams
                    commentLayout.width = res.getDimensionPixelSize(R.dimen.visualization_settings_width)
                    // The params are reassigned so the new width is applied, since changing the
                    // field alone does not request a new layout.
                    it.recyclerView.layoutParams = commentLayout
                    it.recyclerView.setPadding(0, 0, 0, 0)
                }
                it.recyclerView.requestFocus()
            }
        }

    override fun onDetach() {
        settingsController!!.setListener(null)
        settingsController = null
        super.onDetach()
    }

    override fun applySectionMarker() {
        // The marker is applied once and then removed from the arguments, so a later call does not
        // apply it again.
        if (requireArguments().containsKey("SettingsSectionMarker")) {
            settingsController!!.setAccountType(
                requireArguments().getSerializable("SettingsSectionMarker") as SettingsController.SettingsSectionMarker
            )
            requireArguments().remove("SettingsSectionMarker")
        }
    }

    override fun onPause() {
        // Focus is cleared first, then the keyboard is hidden using whatever view the activity
        // reports as focused after super.onPause().
        view?.clearFocus()
        super.onPause()
        requireActivity().currentFocus.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens.
        settingsController!!.clearAccount()
    }


    class SettingsViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var recyclerView: RecyclerView
        lateinit var fileContainer: ViewGroup
        lateinit var fileText: TextView
        /**
         * Changed only through setFileVisible, which keeps it in step with the overlay animation.
         */
        var fileVisible: Boolean = false
            private set

        override fun onCreate2(savedInstanceState: Bundle?) {
            recyclerView = findView<View>(R.id.fragment_settings_recycler) as RecyclerView
            fileContainer = findView(R.id.fragment_settings_file_container)
            // The overlay always starts hidden with the flag false, whatever the saved state
            // holds.
            fileContainer.visibility = View.GONE
            fileVisible = false
            // Tapping the overlay's first child hides it.
            fileContainer.getChildAt(0).setOnClickListener { setFileVisible(false) }
            fileText = findView(R.id.fragment_settings_file_text)
        }

        fun setFileVisible(visible: Boolean) {
            // Repeated calls with the current state return early, so no duplicate animation
            // starts.
            if (visible == fileVisible) return
            fileVisible = visible
            val animType = if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            // Fades the container in when shown and out when hidden.
            ViewAnimator(fileContainer, animType, null).startWithOptionalDelay()
        }
    }

    companion object {

        /**
         * Builds a new `SettingsFragment` instance with the given target controller.
         *
         * @param targetController The opening controller.
         * @param sectionType      The section to open, if any.
         * @return A new `SettingsFragment` instance.
         */
        @JvmStatic
        fun newInstance(targetController: Controller.Destination, sectionType: SettingsController.SettingsSectionMarker?) =
            SettingsFragment().apply {
                // Stores the NORMAL opening mode and the target, plus the optional marker under
                // the key that applySectionMarker reads.
                arguments = Bundle().apply {
                    BaseFragment.putOpeningArguments(
                        this,
                        BaseFragment.OpeningMode.NORMAL,
                        targetController
                    )
                    sectionType?.also {
                        putSerializable("SettingsSectionMarker", it)
                    }
                }
            }

        /**
         * Handles a back press that the file overlay did not consume.
         *
         * @return Always `false`.
         */
        @JvmStatic
        fun handleBack(fragment: SettingsFragment): Boolean {
            return false
        }

        /**
         * Its Boolean result tells the caller whether the back press was consumed.
         */
        private object FileDismissFunction : (SettingsViewHolder, () -> Boolean) -> Boolean {
            override fun invoke(layout: SettingsViewHolder, defaultValue: () -> Boolean): Boolean {
                if (layout.fileVisible) {
                    layout.setFileVisible(false)
                    return true
                }
                return defaultValue()
            }
        }
    }
}
