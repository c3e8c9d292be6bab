/*
 * Shows a recap panel with prices, action buttons, a back button and an empty state for the screen
 * controller chosen by the targeted destination. onAttach looks up a RecapController and a
 * SenderController, registers this fragment as the recap controller's sub-view and places the
 * sender fragment; onDetach undoes all of this. onCreateView counts and posts button binders for
 * the destination, then runs RecapRefreshAction and showError, which fade views in or out and fill
 * in the price texts. The two controller fields are only non-null between onAttach and onDetach,
 * and most methods dereference them with !!. hasDirectSendButtons is written while the view is
 * built and read later by every refresh.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.interfaces.controllers.RecapController
import app.search.panel.RecapView
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.interfaces.controllers.SenderController
import com.talrerel.quadenix.android.interfaces.listeners.SenderFormListener
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AnimationType
import app.support.AppResources
import app.support.DirectSenderStyles
import app.support.ViewAnimator
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import app.ralralix.listeners.FragmentViewAction
import app.dialogs.StoreFormDialog
import app.visualization.ar.ConfiguratorCloseTitle
import app.visualization.ar.RecapButtonBinder
import app.visualization.ar.RecapButtonsEnabler
import app.visualization.ar.ToolbarClickListener
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import app.configurator.presenter.ToolboxView.ToolboxMode
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import unnamed.RecapTransaction

/**
 * This fragment overlaps the configuration at right.
 */
class ToolRecap : BaseFragment<ToolRecap.RecapViewHolder>(), RecapView {
    /**
     * Controller targeted by the view.
     */
    var recapController: RecapController? = null

    /**
     * Sender controller of the activity.
     */
    var senderController: SenderController? = null

    /**
     * Set in onCreateView to whether any action button was posted, and read by RecapRefreshAction
     * to decide if the dividers fade out; it stays false until the view has been built.
     */
    var hasDirectSendButtons: Boolean = false

    /**
     * When the display mode shows a back button, a back press opens the sender form and returns
     * true to consume the event; otherwise it returns false and the host handles it, which also
     * happens while the controller is null.
     */
    override fun onBackPressed(): Boolean {
        if (recapController?.displayMode?.displayBackButton() == true) {
            recapController!!.showSenderForm()
            return true
        }
        return false
    }

    override fun createContentHolder(contentView: View): RecapViewHolder = RecapViewHolder(contentView)

    /**
     * After the base refresh, showError is run again, and it recomputes the price block rather
     * than showing an error.
     */
    override fun refresh(vararg refreshables: Refreshable) {
        super.refresh(*refreshables)
        showError()
    }

    /**
     * The listener registration here is matched by removeListener in onDetach; the unchecked as
     * casts throw if the found screen is missing or has another type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.interfaceStore.addListener(this)

        // Contents controller
        recapController = getController().findScreen(getTargetedController()) as RecapController
        // Links the controller back to this RecapView; removeSubView in onDetach reverses it.
        recapController!!.setSubView(this)

        senderController = getController().findScreen(ScreenHost.Destination.SENDER_IN_ACTIVITY) as SenderController
        // The sender fragment goes into the right-hand toolbox container using this fragment's
        // opening mode.
        senderController!!.replaceFragment(openingMode, R.id.visualization_toolbox_right_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the current toolbox state into the controller's layout mode; safe calls make
        // these lines do nothing if the controllers are not set.
        recapController?.layoutMode = AppController.interfaceStore.toolbox().toolbox
        senderController?.showSenderForm(null)
        // The form dialog opens on create only when the resource flag is true and the destination
        // is RECAP_SEND.
        if (resources.getBoolean(R.bool.recap_display_form_on_open)
            && getTargetedController() == ScreenHost.Destination.RECAP_SEND
        ) {
            // The previous form result is cleared so that only FormResultListener.onFormResult
            // fills it again.
            recapController?.senderForm = null
            val title = zzds.b0(this, R.string.information)
            val valid = zzds.b0(this, R.string.validate)
            StoreFormDialog().apply {
                arguments =
                    Bundle().apply {
                        putSerializable("DialogKey", "QuoteFormTag")
                        putBoolean("DestructiveModeKey", false)
                        putString("TitleKey", title)
                        putString("PositiveTextKey", valid)
                    }
                // One listener object serves as both the form listener and the positive-button
                // listener, and the same tag is used as the dialog key and the fragment tag.
                val formListener = FormResultListener()
                this.listener = formListener
                this.positiveListener = formListener
            }.show(childFragmentManager, "QuoteFormTag")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_recap, container, false)

        // For every destination except RECAP_PROJECT the width is overridden: full width with a
        // bottom menu, otherwise the fixed recap width dimension.
        if (getTargetedController() != ScreenHost.Destination.RECAP_PROJECT) {
            rootView.layoutParams.width =
                if (isConfiguratorMenuBottom) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
                }
        }

        // Binds the inflated root to the view state with the saved state and an action wrapping
        // this fragment.
        viewState.bind(rootView, savedInstanceState, FragmentViewAction(this))

        runOnView { holder: RecapViewHolder ->
            if (controllerType == ScreenHost.Destination.RECAP_PROJECT) {
                holder.titleView.setTitle(null, false)
                holder.titleView.setImageVisible(false, false)
            } else {
                holder.titleView.setTitle(zzds.d0(holder, R.string.selection), false)
                holder.titleView.setImageVisible(holder.bottomMenuUi, false)
            }
            // Counts the buttons posted through postAction. For example, RECAP_SEND with a mail
            // sender, no link sender and the LINK style gives 1 + 0 + 1 = 2, RECAP_CART always
            // gives 2, project destinations give 0, and any other destination throws.
            val numButtons: Int = when (getTargetedController()) {
                ScreenHost.Destination.RECAP_SEND -> {
                    val mailSender = DirectSenderStyles.getMailSender(holder.context)
                    var count = if (mailSender != null) {
                        postAction(RecapAction.DIRECT_SEND_MAIN)
                        1
                    } else {
                        0
                    }
                    val linkSender = DirectSenderStyles.getLinkSender(holder.context)
                    if (linkSender != null) {
                        postAction(RecapAction.DIRECT_SEND_SECONDARY)
                        count++
                    }
                    // The direct sender style is read from the resources once, then cached
                    var style = DirectSenderStyles.cachedStyle
                    // On a cache miss the style comes from the resource id that the style value
                    // resolves to, and an unknown id falls back to DISABLED.
                    if (style == null) {
                        val value = TypedValue()
                        holder.context.resources.getValue(R.id.direct_sender_style_value, value, true)
                        style =
                            when (value.resourceId) {
                                R.id.direct_sender_style_disabled -> DirectSenderStyles.DirectSenderStyle.DISABLED
                                R.id.direct_sender_style_enabled -> DirectSenderStyles.DirectSenderStyle.ENABLED
                                R.id.direct_sender_style_link -> DirectSenderStyles.DirectSenderStyle.LINK
                                else -> DirectSenderStyles.DirectSenderStyle.DISABLED
                            }
                    }
                    // This assignment also runs when the style was already cached, which leaves
                    // the cache unchanged.
                    DirectSenderStyles.cachedStyle = style
                    if (style == DirectSenderStyles.DirectSenderStyle.LINK) {
                        postAction(RecapAction.OPEN_LINK)
                        count++
                    }
                    count
                }
                ScreenHost.Destination.RECAP_PROJECT, ScreenHost.Destination.RECAP_PROJECT_LIST -> 0
                ScreenHost.Destination.RECAP_CART -> {
                    postAction(RecapAction.ADD_TO_CART)
                    postAction(RecapAction.OPEN_CART)
                    2
                }
                else -> throw IllegalArgumentException("Unsuported controller : ${getTargetedController().name}")
            }

            // Zero buttons, for example on project destinations, lets RecapRefreshAction hide the
            // dividers.
            hasDirectSendButtons = numButtons > 0

            // Also set the number of enabled buttons
            holder.cartButtonsLayout.weightSum = numButtons.toFloat()

            holder.backToListButton.setOnClickListener(ToolbarClickListener(this))

            // The background is darker with a bottom menu and transparent otherwise.
            rootView.setBackgroundColor(
                if (holder.bottomMenuUi) {
                    AppResources.getColorCompat(holder.context, R.color.background_darker)
                } else {
                    AppResources.getColorCompat(holder.context, R.color.background_transparent)
                },
            )

            // The refresh and the price update run after all the button binders above have been
            // posted.
            runOnView(RecapRefreshAction(this))
            showError()
        }

        return rootView
    }

    /**
     * Mirrors onAttach in reverse; after this, any method that uses recapController!! would throw.
     */
    override fun onDetach() {
        AppController.interfaceStore.removeListener(this)
        recapController!!.removeSubView(this)
        recapController = null
        senderController = null
        super.onDetach()
    }

    /**
     * Each value is bound to a button by RecapButtonBinder: the cart values for RECAP_CART, the
     * other three for RECAP_SEND.
     */
    enum class RecapAction {
        // Cart action
        ADD_TO_CART,
        OPEN_CART,

        // Direct send
        OPEN_LINK,
        DIRECT_SEND_MAIN,
        DIRECT_SEND_SECONDARY,
    }

    /**
     * Each child view is looked up on its first access only, through lazy delegates.
     */
    class RecapViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: ConfiguratorCloseTitle by lazy {
            ConfiguratorCloseTitle(
                findView(R.id.fragment_recap_title),
            )
        }
        val emptyView: View by lazy { findView(R.id.fragment_recap_empty) }
        val aboveButtonsDivider: View by lazy {
            findView(R.id.fragment_recap_bottom_above_buttons_divider)
        }
        val belowButtonsDivider: View by lazy {
            findView(R.id.fragment_recap_bottom_below_buttons_divider)
        }
        val priceView: TextView by lazy { findView(R.id.fragment_recap_price) }
        val priceLabel: TextView by lazy {
            findView(
                R.id.fragment_recap_price_label,
            )
        }
        val ecotaxView: TextView by lazy {
            findView(
                R.id.fragment_recap_ecotax,
            )
        }
        val pricesContainer: View by lazy {
            findView(R.id.fragment_recap_price_container)
        }
        val backToListButton: Button by lazy {
            findView(
                R.id.fragment_recap_backtolist,
            )
        }
        val cartButtonsLayout: LinearLayout by lazy {
            findView(
                R.id.fragment_recap_buttons_cart,
            )
        }
        val firstButton: TalrerelButton by lazy {
            findView(
                R.id.fragment_recap_first_button,
            )
        }
        val secondButton: TalrerelButton by lazy {
            findView(
                R.id.fragment_recap_second_button,
            )
        }

        /**
         * Sets the total label and forwards the creation call to the title view.
         */
        public override fun onCreate2(savedInstanceState: Bundle?) {
            priceLabel.text = zzds.J(resources.getString(R.string.total))
            titleView.onCreate2(savedInstanceState)
        }

        /**
         * A LinkedHashMap keeps the insertion order of the buttons; it is emptied in onDestroy2.
         */
        val actionButtons: MutableMap<RecapAction, Button> = LinkedHashMap()

        public override fun onDestroy2() {
            actionButtons.clear()
            titleView.onDestroy2()
        }
    }

    /**
     * Declared inner so it can reach recapController; it receives the form result and also acts as
     * the dialog button callback.
     */
    inner class FormResultListener :
        SenderFormListener,
        (DialogInterface, Int) -> Unit {
        override fun onFormResult(
            key: Any,
            result: SenderFormResult?,
        ) {
            recapController?.senderForm = result
        }

        override fun invoke(
            dialog: DialogInterface,
            which: Int,
        ) {
            // Only the negative button has an effect, setting the toolbox mode to NO_TOOLBOX;
            // other buttons do nothing.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AppController.interfaceStore.toolbox().setMode(ToolboxMode.NO_TOOLBOX)
            }
        }
    }

    /**
     * Reads whether the container is empty before any transaction runs, re-enables the buttons,
     * then fades views in or out from the display mode.
     */
    private class RecapRefreshAction(val recap: ToolRecap) : (RecapViewHolder) -> Unit {
        override fun invoke(holder: RecapViewHolder) {
            val recapEmpty = recap.isRecapContainerEmpty
            val displayMode = recap.recapController!!.displayMode

            recap.runOnView(RecapButtonsEnabler(recap))

            // Hide dividers too if no button is shown
            val dividerAnim =
                if (!displayMode.displayBackButton() && !recap.hasDirectSendButtons
                ) {
                    AnimationType.ALPHA_OUT
                } else {
                    AnimationType.ALPHA_IN
                }
            ViewAnimator(holder.aboveButtonsDivider, dividerAnim, null).apply {
                reversed = true
            }.startWithOptionalDelay()
            ViewAnimator(holder.belowButtonsDivider, dividerAnim, null).apply {
                reversed = true
            }.startWithOptionalDelay()

            // The back button and the cart button row are animated in opposite directions, so at
            // most one of them fades in.
            ViewAnimator(
                holder.backToListButton,
                if (displayMode.displayBackButton()) {
                    AnimationType.ALPHA_IN
                } else {
                    AnimationType.ALPHA_OUT
                },
                null,
            ).startWithOptionalDelay()

            ViewAnimator(
                holder.cartButtonsLayout,
                if (displayMode.displayBackButton()) {
                    AnimationType.ALPHA_OUT
                } else {
                    AnimationType.ALPHA_IN
                },
                null,
            ).startWithOptionalDelay()

            // With content, the empty view fades out and a RecapTransaction is run with 0 in list
            // mode and 1 otherwise, passing whether the container was empty.
            if (displayMode.hasContent()) {
                // View state
                ViewAnimator(holder.emptyView, AnimationType.ALPHA_OUT, null).startWithOptionalDelay()

                // Fragment visibilities
                if (displayMode.displayList()) {
                    recap.performTransaction(RecapTransaction(0, recap, recapEmpty))
                } else {
                    recap.performTransaction(RecapTransaction(1, recap, recapEmpty))
                }
            } else {
                // Without content, any fragment already in the container is passed with 2, then
                // the empty view fades in.
                val senderViewInContainer = recap.childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (senderViewInContainer != null) {
                    recap.performTransaction(RecapTransaction(2, senderViewInContainer, recapEmpty))
                }
                ViewAnimator(holder.emptyView, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
            }
        }
    }

    /**
     * Showing progress does nothing here; hiding it triggers a full refresh.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
        runOnView(RecapRefreshAction(this))
    }

    override fun showError() {
        // Prices are allowed when at least one configuration in the selection has furniture and
        // displays a price, whether or not it is selected.
        val displayMode = recapController!!.displayMode

        val pricesAllowed =
            recapController!!.configurationSelection.any { (configuration, selected) ->
                configuration.hasFurniture() && configuration.displayPrice()
            }
        runOnViewCreated { holder: RecapViewHolder ->
            holder.pricesContainer.visibility = if (pricesAllowed) View.VISIBLE else View.GONE

            if (pricesAllowed) {
                // Price computing
                var (totalPrice, ecoTax) =
                    if (displayMode.hasContent()) {
                        if (displayMode.displayList()) {
                            // The list total is built only once the controller has finished
                            // loading; while loading this branch yields no price, which ends up
                            // displayed as "-".
                            if (!recapController!!.isLoading) {
                                val v = ArrayList<Configuration>()
                                for ((configuration, selected) in recapController!!.configurationSelection) {
                                    if (selected) v.add(configuration)
                                }
                                val teze = ConfigurationPrices.totalPriceAndEcotaxAsString(v)
                                teze.first to teze.second
                            } else {
                                null to null
                            }
                        } else {
                            val configuration = recapController!!.configuration!!
                            if (configuration.displayPrice()) {
                                // A missing total shows as "-" and a missing ecotax as an empty
                                // string.
                                val price = configuration.prices().totalAsString() ?: "-"
                                val ecotax = configuration.prices().totalEcotaxAsString() ?: ""
                                price to ecotax
                            } else {
                                null to null
                            }
                        }
                    } else {
                        null to null
                    }
                // Every null total, for example while the list is loading, is shown as "-", while
                // a null ecotax is passed on as is.
                if (totalPrice == null) {
                    totalPrice = "-"
                }
                ViewUtils.setText(holder.priceView, totalPrice)
                ViewUtils.setText(holder.ecotaxView, ecoTax)
                ViewUtils.setText(holder.priceLabel, zzds.J(getString(R.string.total)))
            }
        }
    }

    /**
     * Only true re-enables the buttons; false posts a block that does nothing.
     */
    override fun setRefreshing(refreshing: Boolean) {
        runOnView { _: RecapViewHolder ->
            if (refreshing) {
                postBackButtonUpdate()
            }
        }
    }

    /**
     * The container counts as empty when no child fragment is attached to it.
     */
    private val isRecapContainerEmpty: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null

    /**
     * Post an action on view.
     */
    private fun postAction(action: RecapAction) {
        // Queues a binder for the action on the view, and the binder runs once the view exists.
        runOnView(RecapButtonBinder(this, action))
    }

    private fun postBackButtonUpdate() {
        runOnView(RecapButtonsEnabler(this))
    }

    /**
     * @return Current controller's type.
     */
    private val controllerType: ScreenHost.Destination
        get() = getTargetedController()

    companion object {
        // Stores the NORMAL opening mode and the destination in the arguments bundle through
        // putOpeningArguments.
        fun newInstance(targetedController: ScreenHost.Destination): ToolRecap =
            ToolRecap().apply {
                arguments =
                    Bundle().apply {
                        BaseFragment.putOpeningArguments(this, BaseFragment.OpeningMode.NORMAL, targetedController)
                    }
            }
    }
}
