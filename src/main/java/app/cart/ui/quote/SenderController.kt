/*
 * Runs the step-by-step flows that send a cart of configuration recaps: as an e-mail with an
 * optional PDF, as an in-app PDF, through a connector, through a web form, or in an embedded web
 * view. sendCart and sendDirect store the recaps in cartI, start the matching ProcessManager and
 * pass each returned step to handleProcessStep. That method shows a dialog, launches an activity
 * or hands off to cartActionRetainer. Dialog callbacks come back through onStepValidated or
 * onFormResult, which advance the manager and handle the next step. setUp must run first, because
 * it creates one manager per ProcessManagers key and that key's dialog listeners. buildMail
 * composes the subject, body and attachments, while the lifecycle overrides save manager state and
 * reattach listeners to dialogs that survive recreation.
 */
package app.cart.ui.quote

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.internal.measurement.zzds
import com.google.common.base.Joiner
import com.talrerel.quadenix.android.activities.SettingsActivity
import com.talrerel.quadenix.android.activities.WebViewFormActivity
import app.cart.controller.BaseController
import app.dialogs.BaseAlertDialogFragment as BaseDialog
import app.dialogs.ConfirmationDialog
import app.dialogs.InfoDialog
import app.dialogs.PasswordDialog
import app.dialogs.ProcessingDialog
import app.dialogs.StoreFormDialog
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.WebViewCart
import com.talrerel.quadenix.android.helpers.FileHelper
import app.support.EmailSender as MailComposer
import app.support.NetworkUtils
import app.support.UrlOpener
import com.talrerel.quadenix.android.interfaces.controllers.SenderController as SenderControllerApi
import com.talrerel.quadenix.android.interfaces.controllers.settings.SettingsSection
import app.search.panel.ScreenHost.Destination as TargetedController
import com.talrerel.quadenix.android.interfaces.listeners.SenderFormListener as FormDialogListener
import com.talrerel.quadenix.android.interfaces.listeners.PasswordDialogListener
import com.talrerel.quadenix.android.managers.process.ProcessManager
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import com.talrerel.quadenix.core.app.cart.CartActionExecutor
import app.analytics2.AppController
import app.analytics2.Analytics as Tracker
import app.analytics2.AnalyticsSink.AppEvent as Events
import app.main.client.shared.base.errors.ErrorReport as AppErrors
import com.talrerel.quadenix.core.app.errors.LogEntryWriter
import com.talrerel.quadenix.core.app.errors.UrlLogEntry
import com.talrerel.quadenix.core.app.generators.form.FormGenerator
import com.talrerel.quadenix.core.app.generators.form.RecapJsonSerializer
import com.talrerel.quadenix.core.app.generators.mail.MailGenerator
import com.talrerel.quadenix.core.app.generators.mail.MailGeneratorImpl
import app.project.actions.ProjectSendMode as SenderVersion
import app.data.db.DataLayer as DataStore
import app.configuration.bridge.DateFormats
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.StresslessTextsUtils
import com.talrerel.quadenix.core.storage.LocalFiles
import com.talrerel.quadenix.core.utils.BaseUtils
import app.text.util.HtmlFormatter as HtmlUtils
import app.text.util.json.JsonWriter2 as JsonBuilder
import app.secure.prefs.AppParameters as CredentialsStore
import pdfexport.html.PdfGenerator
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Date
import kotlin.properties.Delegates

/**
 * Acts as the listener that handleProcessStep and onStart assign to PasswordDialog and
 * StoreFormDialog. Those dialogs therefore report back through isPasswordValid, onStepValidated
 * and onFormResult, always passing the ProcessManagers key they were created with.
 */
class SenderController(hostI: TargetedController) : BaseController(hostI), SenderControllerApi,
    PasswordDialogListener, FormDialogListener {

    /**
     * Recaps of the cart being sent, shared by both process keys. Each sendCart or sendDirect call
     * replaces it. The steps that read it use !!, so they throw NullPointerException if no send
     * has started.
     */
    var cartI: List<ProjectRecapView>? = null
    /**
     * Form result supplied from outside through setFormResult. When it is non-null, the
     * PHONE_AND_STORE step reuses it and never shows the store form dialog.
     */
    var formResultI: SenderFormResult? = null
    /**
     * Launches the connector steps, tagged with a flow key. onStart also makes it the listener of
     * a restored processing dialog, so connector progress reports go to this handler rather than
     * to the controller.
     */
    val cartActionRetainer = ConnectorHandler(this)
    /**
     * Runs cart actions; the empty-cart confirmation uses it to run REMOVE, and release cancels
     * whatever it is running.
     */
    val cartGenerator: CartActionExecutor

    init {
        this.cartGenerator = CartActionExecutor()
    }

    /**
     * One ProcessManager per ProcessManagers key, filled only by setUp. manager() reads it with
     * !!, so any flow call made before setUp throws NullPointerException. Saving and restoring
     * state iterate over whatever managers exist at that time.
     */
    val managers: MutableMap<ProcessManagers, ProcessManager> = LinkedHashMap<ProcessManagers, ProcessManager>()
    /**
     * Id of the container that OPEN_WEB adds the web view fragment to. The notNull delegate throws
     * IllegalStateException if this is read before setUp assigns it.
     */
    var layoutIdForViews: Int by Delegates.notNull()
    /**
     * Click listener of the empty-cart confirmation dialog. In Android, -2 is BUTTON_NEGATIVE and
     * -1 is BUTTON_POSITIVE. Declining only clears the empty-cart flags; accepting runs REMOVE and
     * clears them too. Any other button is only logged.
     */
    val cartPasswordPositiveButtonListener: (DialogInterface, Int) -> Unit = { _, id ->
        when (id) {
            -2 -> restart()
            -1 -> {
                // restart is passed as the completion callback and is also called directly on the
                // next line, so the flags are cleared at this point without waiting on the action.
                cartGenerator.execute(CartAction.REMOVE, { restart() })
                restart()
            }
            else -> Log.i(TAG, "Empty dialog button not handled.")
        }
    }
    /**
     * Per-key click listeners built in setUp and attached by addDialogBehaviour to flow dialogs. A
     * negative click resets that key's process, which runs its error callback.
     */
    val dialogClickListeners: MutableMap<ProcessManagers, ((DialogInterface, Int) -> Unit)> = LinkedHashMap()
    /**
     * Per-key dismiss listeners built in setUp. Dismissing a flow dialog for any reason resets
     * that key's process. This runs and clears its error callback, so the caller of sendCart or
     * sendDirect learns that the flow ended.
     */
    val dialogDismissListeners:
            MutableMap<ProcessManagers, ((DialogInterface) -> Unit)> =
        LinkedHashMap<ProcessManagers, (DialogInterface) -> Unit>()
    /**
     * Dismiss listener of the empty-cart confirmation. Any dismissal clears every empty-cart flag,
     * so the next onStart or onResume does not offer the dialog again.
     */
    val cartPasswordNegativeButtonListener: (DialogInterface) -> Unit = { restart() }

    /**
     * Starts the CART flow with the app-wide sender version. The recaps are stored first because
     * every step reads cartI. The callbacks go to the manager, where the CLEAN step and
     * resetProcess later consume them.
     */
    override fun sendCart(recaps: List<ProjectRecapView>?, onError: () -> Unit, onSuccess: () -> Unit) {
        this.cartI = recaps
        val params = this.manager(ProcessManagers.CART)
        val processStep = params.start(
            AppController.senderVersion(),
            onError,
            onSuccess
        )
        handleProcessStep(processStep, ProcessManagers.CART)
    }

    /**
     * Advances the flow named by key and handles the step the manager moves to. The key must be a
     * ProcessManagers value, or the cast throws ClassCastException.
     */
    override fun onStepValidated(key: Any) {
        val output = key as ProcessManagers
        val process = this.manager(output)
            .nextStep()
        this.handleProcessStep(process, output)
    }

    /**
     * Compares the typed text with the stored password, treating null on either side as an empty
     * string. For example, stored 'abc' and input 'abc' give true, and with no stored password an
     * empty or null input is accepted.
     */
    override fun isPasswordValid(sequence: CharSequence?): Boolean {
        val confirmation = CredentialsStore.password ?: ""
        return (confirmation == (sequence?.toString() ?: ""))
    }

    /**
     * Writes each manager's state under that manager's own bundle keys. Recipient, form result and
     * result URL are skipped when null, while step and the empty-cart flag are always written.
     * onRestoreInstanceState reads the same keys back.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        managers.values.forEach {
            it.recipient?.let { value -> bundle.putString(it.recipientKey, value) }
            it.formResult?.let { value -> bundle.putSerializable(it.formResultKey, value) }
            it.resultUrl?.let { value -> bundle.putString(it.resultUrlKey, value) }
            bundle.putInt(it.stepKey, it.step)
            bundle.putBoolean(it.emptyCartKey, it.emptyCartRequested)
        }
    }

    /**
     * Stores the store-form result on the key's manager and takes the recipient from its STORE
     * field; the recipient is null when the result is null. It then moves to the next step.
     * sendMail later prefers this recipient over the default address resource.
     */
    override fun onFormResult(key: Any, item: SenderFormResult?) {
        val impl = key as ProcessManagers
        val param = this.manager(impl)
        param.formResult = item
        param.recipient = item?.stringValueOf(SenderFormField.STORE)
        val process = param.nextStep()
        this.handleProcessStep(process, impl)
    }

    /**
     * Builds a JSON object with a products array that holds only the recaps available for sale,
     * serialized by RecapJsonSerializer. It adds an origin string only when one is configured and
     * not blank. Returns null while no cart has been set.
     */
    override fun cartAnalyticsJson(): String? {
        var jsonRes: String? = null
        val recaps = cartI
        if (recaps != null) {
            val json = JsonBuilder.create()
            json.putArray(
                "products",
                recaps.filter { it.configuration.isAvailableForSale() },
                RecapJsonSerializer
            )
            if (!ModelConfiguration.externalAnalyticsOrigin.isNullOrBlank())
                json.putString("origin", ModelConfiguration.externalAnalyticsOrigin)
            jsonRes = json.end()
        }
        return jsonRes
    }

    /**
     * Presetting a result lets PHONE_AND_STORE skip its dialog; setting null makes the dialog show
     * again on the next send.
     */
    override fun setFormResult(item: SenderFormResult?) {
        formResultI = item
    }

    /**
     * Cancels any running cart action, then looks up each DialogTag under this controller's tag
     * and dismisses the dialog found there. Tags with no dialog showing are skipped.
     */
    override fun release() {
        cartGenerator.cancel()
        DialogTag.values().forEach {
            val dialog =
                activity().supportFragmentManager.findFragmentByTag(it.tag(this@SenderController)) as BaseDialog?
            dialog?.dismissSafely()
        }
    }

    /**
     * True when any flow has asked for the cart to be emptied after mailing. onStart and onResume
     * use this to offer the empty-cart confirmation.
     */
    fun userHasRequestedEmptyCart(): Boolean =
        managers.values.any { it.emptyCartRequested }

    /**
     * Carries out one step of the flow for key. Some steps end in a dialog, activity or connector
     * launch whose callback advances the flow later. Others call nextStep themselves and recurse.
     * A step not listed here throws IllegalArgumentException.
     */
    fun handleProcessStep(
        processStep: ProcessManager.Step,
        key: ProcessManagers
    ) {
        // Returns without acting once the host activity reports itself gone, so callbacks that
        // arrive late do not touch the fragment manager.
        if (activity().isActivityGone()) return
        // this is the process that needs to be handled
        val process = this.manager(key)
        when (processStep) {
            ProcessManager.Step.GENERATE_IN_APP_PDF -> {
                // Reads the three connector credential preferences; the connector is launched only
                // when all three are non-empty.
                val ecolixLogin = CredentialsStore.preference(activity(), "ECOLIX_LOGIN")
                val ecolixPassword = CredentialsStore.preference(activity(), "ECOLIX_PASSWORD")
                val ecolixCodeStore = CredentialsStore.preference(activity(), "ECOLIX_STORE_CODE")
                val recaps = cartI!!
                // With the second application model, every configuration needs a theme
                val ecolixSend: Boolean =
                    AppController.application().tradocModel().ordinal != 1 ||
                            recaps.all { it.configuration.themeInstance().theme() != null }
                // When sending is not possible because a theme is missing, an info dialog says the
                // quote is unavailable. Its title string depends on the show_ecolix_parameters
                // boolean resource.
                if (ecolixSend) {
                    if (ecolixLogin.isNotEmpty() && ecolixPassword.isNotEmpty() && ecolixCodeStore.isNotEmpty()) {
                        // Hands the connector step to cartActionRetainer with this flow's key. The
                        // flow continues from that handler's callbacks, not from here.
                        cartActionRetainer.launch(key, ProcessManager.Step.CONNECTOR)
                    } else {
                        // Missing credentials: the confirmation dialog's positive button opens the
                        // settings section where they are entered. Any other button only closes
                        // the dialog, and the flow stays where it was.
                        val confirmation = ConfirmationDialog.create(
                            false,
                            zzds.c0(this, R.string.ecolix_account),
                            zzds.c0(this, R.string.sentence_ecolix_empty),
                            zzds.c0(this, R.string.parameters)
                        )
                        confirmation.clickListener = object: (DialogInterface, Int) -> Unit {
                            override fun invoke(dialog: DialogInterface, which: Int) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    val parent: Activity = activity()
                                    val intent = SettingsActivity.createIntent(
                                        parent, SettingsSection.ECOLIX_ACCOUNT
                                    )
                                    parent.startActivity(intent)
                                }
                            }
                        }
                        // Shown under the CONNECTOR_INFO tag, so release can find and dismiss it.
                        confirmation.show(
                            activity().supportFragmentManager,
                            DialogTag.CONNECTOR_INFO.tag(this)
                        )
                    }
                } else {
                    val context: Context = activity()
                    InfoDialog.createInfoDialog(
                        zzds.c0(
                            this,
                            if (!context.resources.getBoolean(R.bool.show_ecolix_parameters)) R.string.quote
                            else R.string.quote_ecolix
                        ),
                        zzds.c0(this, R.string.error_quote_unavailable),
                        zzds.c0(this, android.R.string.ok)
                    ).show(activity().supportFragmentManager, DialogTag.CONNECTOR_INFO.tag(this))
                }
            }
            // Acts only if a result URL was stored. It then tries to open the URL held in a string
            // resource. When no app can open it, the stored result URL is written to the
            // application log and a displayed error is raised.
            ProcessManager.Step.CONNECTOR -> {
                if (process.resultUrl != null) {
                    if (!UrlOpener.openUrl(
                            activity(),
                            zzds.c0(this, R.string.sender_connector_result_default_url)
                        )) {
                        val baseActivity = activity()
                        val error = AppErrors.ErrorInfo(
                            AppErrors.ReportType.DISPLAYED,
                            IOException(
                                zzds.c0(this, R.string.sentence_quote_fail)
                            )
                        )
                        // The entry writer fills the list with log lines, which are then passed to
                        // the application log in one call.
                        val logWriter = LogEntryWriter(UrlLogEntry(process.resultUrl))
                        try {
                            val lines = ArrayList<String>()
                            logWriter.invoke(lines)
                            AppController.application().log(lines)
                        } catch (e: Throwable) {
                            // Logging must not prevent the error from being shown
                        }
                        baseActivity.handleError(error)
                    }
                } else {
                    // Without a result URL, the failure is shown to the user but marked as not
                    // reportable.
                    activity().handleError(
                        AppErrors.ErrorInfo(
                            AppErrors.ReportType.DISPLAYED,
                            IOException(
                                zzds.c0(this, R.string.sentence_quote_fail)
                            )
                        ).apply {
                            reportable = false
                        }
                    )
                }
            }
            // Final step: runs the stored success callback once and drops both callbacks. A later
            // resetProcess on this key then finds no error callback to run.
            ProcessManager.Step.CLEAN -> {
                process.onSuccess?.call().also {
                    process.onSuccess = null
                }
                process.onError = null
            }
            // Shows the password dialog for this key. Input is checked through isPasswordValid,
            // and the key's own listeners reset the flow on a negative click or on dismiss.
            ProcessManager.Step.PASSWORD -> {
                val dialog = PasswordDialog.newInstance(
                    zzds.c0(this, R.string.password).capitalize(),
                    zzds.J(zzds.c0(this, R.string.password)),
                    zzds.c0(this, R.string.validate),
                    key
                )
                addDialogBehaviour(dialog, key)
                dialog.listener = this
                dialog.show(activity().supportFragmentManager, DialogTag.PASSWORD.tag(this))
            }
            // Records the send event and renders the mail's HTML part to a PDF with no completion
            // callback. A mail with no HTML part renders an empty string.
            ProcessManager.Step.DATA_EDIT -> {
                Tracker.trackAppEvent(Events.SEND_CART)
                val baseActivity = activity()
                val html = buildMail(key).html ?: ""
                PdfGenerator(baseActivity).generate(html, null)
            }
            // A form result set through setFormResult is passed straight to onFormResult.
            // Otherwise the store form dialog collects one and reports it back through
            // onFormResult with the same key.
            ProcessManager.Step.PHONE_AND_STORE -> {
                val formResult = formResultI
                if (formResult != null) {
                    this.onFormResult(key, formResult)
                } else {
                    val formDialog = StoreFormDialog.newInstance(
                        key,
                        zzds.c0(this, R.string.information),
                        zzds.c0(this, R.string.send)
                    )
                    addDialogBehaviour(formDialog, key)
                    formDialog.listener = this
                    formDialog.show(
                        activity().supportFragmentManager,
                        DialogTag.PHONE_AND_STORE.tag(this)
                    )
                }
            }
            // If the mail has an HTML part, it is first rendered into a new .pdf file created
            // through FileHelper. sendMail then runs from the generator callback with that file. A
            // text-only mail is sent at once with no PDF.
            ProcessManager.Step.INTERNAL_SEND -> {
                val parameters = buildMail(key)
                if (parameters.html != null) {
                    val baseActivity = activity()
                    val html = parameters.html!!
                    val onPdfReady = { pdf: File? -> sendMail(key, parameters, pdf) }
                    val fileName = BaseUtils.imageFileName(".pdf")
                    val pdfFile = FileHelper.createFile(activity(), fileName)
                    PdfGenerator(baseActivity, outputFile = pdfFile).generate(html, onPdfReady)
                } else {
                    sendMail(key, parameters, null)
                }
            }
            // Requires network and exactly one recap; any other count throws
            // IllegalArgumentException. It builds product and color query parameters from that
            // configuration and opens WebViewFormActivity with them. When offline, an info dialog
            // asks for a connection and the flow does not advance.
            ProcessManager.Step.OPEN_FORM -> {
                if (NetworkUtils.isOnline(activity())) {
                    val parent: Activity = activity()
                    val recaps = cartI!!
                    if (recaps.size != 1) {
                        throw IllegalArgumentException("Cannot generate web form parameters for ${recaps.size} items")
                    }
                    val configuration: Configuration = recaps[0].configuration
                    // The product name is empty when the configuration has no furniture.
                    val productName: String =
                        if (configuration.hasFurniture()) configuration.furniture().name() else ""
                    // Linked sets keep shade order and drop repeats, so two shades with the same
                    // name and reference appear once.
                    val shadeNames = LinkedHashSet<String>()
                    val shadeInfos = LinkedHashSet<String>()
                    for (shade: Shade in configuration.shades().values) {
                        shadeNames.add(shade.name())
                        // Each color entry is the shade name, then ' - ' and the reference when
                        // the reference is non-empty. The separator is skipped when the name is
                        // empty. For example, name 'Blue' with reference 'B7' gives 'Blue - B7',
                        // and an empty name gives 'B7'.
                        val shadeInfoBuilder = StringBuilder(shade.name())
                        if (shade.reference().isNotEmpty()) {
                            if (shadeInfoBuilder.isNotEmpty()) {
                                shadeInfoBuilder.append(" - ")
                            }
                            shadeInfoBuilder.append(shade.reference())
                        }
                        shadeInfos.add(shadeInfoBuilder.toString())
                    }
                    // The product parameter joins the short description, configuration reference
                    // and product name with ' - ', skipping empty parts. For example, 'Sofa', ''
                    // and 'Nova' give 'Sofa - Nova'.
                    val productParamBuilder = StringBuilder(50)
                    val furniture: Furniture? = configuration.furniture()
                    if (furniture != null) {
                        val shortDescription = furniture.shortDescription()
                        if (shortDescription != null) {
                            productParamBuilder.append(shortDescription)
                        }
                    }
                    if (configuration.reference().isNotEmpty()) {
                        if (productParamBuilder.isNotEmpty()) {
                            productParamBuilder.append(" - ")
                        }
                        productParamBuilder.append(configuration.reference())
                    }
                    if (productName.isNotEmpty()) {
                        if (productParamBuilder.isNotEmpty()) {
                            productParamBuilder.append(" - ")
                        }
                        productParamBuilder.append(productName)
                    }
                    var productParam = productParamBuilder.toString()
                    // Color entries are joined with ', ', for example 'Blue - B7, Red'.
                    var colorParam = Joiner.on(", ").join(shadeInfos)
                    // Both values are URL-encoded as UTF-8, so 'Sofa - Nova' becomes
                    // 'Sofa+-+Nova'. If encoding throws, the error is reported silently and the
                    // unencoded text stays in the URL.
                    try {
                        productParam = URLEncoder.encode(productParam, "UTF-8")
                        colorParam = URLEncoder.encode(colorParam, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        AppController.application().handleError(
                            AppErrors.ErrorInfo(AppErrors.ReportType.SILENT, e)
                        )
                    }
                    // The encoded query string travels inside the web form parameters, together
                    // with the unencoded product name and the shade names joined with ', '.
                    val urlParameters = "?product_ref=$productParam&color_ref=$colorParam"
                    val webFormParameters = FormGenerator.WebFormParameters(
                        urlParameters,
                        productName,
                        Joiner.on(", ").join(shadeNames)
                    )
                    val intent = Intent(parent, WebViewFormActivity::class.java)
                    intent.putExtra("WebFormParametersKey", webFormParameters)
                    parent.startActivity(intent)
                    // Fade animations replace the default activity transition.
                    parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    InfoDialog.createInfoDialog(
                        zzds.c0(this, R.string.connection_required),
                        zzds.c0(this, R.string.sentence_no_network),
                        zzds.c0(this, android.R.string.ok)
                    ).show(activity().supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(this@SenderController))
                }
            }
            // When online, the next step is handled first. Then WebViewCart is added on top of the
            // layoutIdForViews container with slide animations, and the targeted controller goes
            // in its opening arguments. When offline, an info dialog is shown and the flow stays
            // put.
            ProcessManager.Step.OPEN_WEB -> {
                if (NetworkUtils.isOnline(activity())) {
                    val nextStep = manager(key).nextStep()
                    handleProcessStep(nextStep, key)
                    val controller = targetedController
                    val fragmentActivity: FragmentActivity = activity()
                    val containerId = layoutIdForViews
                    val transaction: FragmentTransaction = fragmentActivity.supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    val fragment: Fragment = WebViewCart()
                    val arguments = Bundle()
                    BaseFragment.putOpeningArguments(arguments, BaseFragment.OpeningMode.NORMAL, controller)
                    fragment.arguments = arguments
                    transaction.add(containerId, fragment, "webview_cart_fragment_tag").commit()
                    Tracker.trackAppEvent(Events.SEND_CART_TO_WEBVIEW)
                } else {
                    InfoDialog.createInfoDialog(
                        zzds.c0(this, R.string.connection_required),
                        zzds.c0(this, R.string.sentence_no_network),
                        zzds.c0(this, android.R.string.ok)
                    ).show(activity().supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(this@SenderController))
                }
            }
            // Connector variant handed to cartActionRetainer; the flow resumes through that
            // handler's callbacks.
            ProcessManager.Step.SPI_CONNECTOR -> {
                cartActionRetainer.launch(key, ProcessManager.Step.SPI_CONNECTOR)
            }
            // Advances and handles the next step before opening the stored result URL. If the URL
            // cannot be opened, it is logged and a generic displayed error is raised; the flow has
            // already moved on.
            ProcessManager.Step.TRADOC_CONNECTOR -> {
                val processManager = manager(key)
                val nextStep = processManager.nextStep()
                handleProcessStep(nextStep, key)
                if (!UrlOpener.openUrl(activity(), processManager.resultUrl)) {
                    val baseActivity = activity()
                    val error = AppErrors.ErrorInfo(
                        AppErrors.ReportType.DISPLAYED,
                        IOException(zzds.c0(this, R.string.error_generic))
                    )
                    val logWriter = LogEntryWriter(UrlLogEntry(process.resultUrl))
                    try {
                        val lines = ArrayList<String>()
                        logWriter.invoke(lines)
                        AppController.application().log(lines)
                    } catch (e: Throwable) {
                        // Logging must not prevent the error from being shown
                    }
                    baseActivity.handleError(error)
                }
            }
            else -> throw IllegalArgumentException("Process step not handled")
        }
    }

    /**
     * Attaches the per-key click and dismiss listeners built in setUp. Before setUp both maps are
     * empty, so null listeners are assigned.
     */
    fun addDialogBehaviour(dialog: BaseDialog, key: ProcessManagers) {
        dialog.dismissListener = dialogDismissListeners[key]
        dialog.clickListener = dialogClickListeners[key]
    }

    /**
     * Records the display mode and the container id. Only on the first call does it create a
     * manager and its two dialog listeners for every ProcessManagers key. Later calls keep the
     * existing managers, so state restored into them is not replaced. It finally marks the
     * controller ready.
     */
    override fun setUp(openingMode: BaseFragment.OpeningMode, layoutId: Int) {
        setDisplayState(openingMode)
        layoutIdForViews = layoutId
        if (managers.isEmpty()) {
            ProcessManagers.values().forEach { key ->
                managers[key] = ProcessManager(this@SenderController.targetedController)
                // Only a negative click resets the flow; other buttons are left to the dialog's
                // own handling.
                dialogClickListeners[key] = (object : (DialogInterface, Int) -> Unit {
                    override fun invoke(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            this@SenderController.resetProcess(key)
                        }
                    }
                })
                dialogDismissListeners[key] = (object : (DialogInterface) -> Unit {
                    override fun invoke(dialog: DialogInterface) {
                        this@SenderController.resetProcess(key)
                    }
                })
            }
        }
        ready = true
    }

    /**
     * Composes the subject, body, optional HTML part and attachments for the cart in cartI. Three
     * resource values choose the subject, part and content styles. The body is a header, then one
     * block per configuration grouped by project, then per-project footers in HTML styles and
     * closing text in mail styles. It needs cartI, a catalog in the data layer and the activity.
     */
    fun buildMail(param: ProcessManagers): MailGenerator.Mail {
        val processManager = this.manager(param)

        val context: Context = activity()
        val subjectValue = TypedValue()
        // getValue with resolveRefs true fills resourceId with the referenced id, which is
        // compared against the known ids. Any other id falls back to CLASSIC.
        context.resources.getValue(R.id.mail_subject_mode_value, subjectValue, true)
        val subjectStyle: MailGenerator.SubjectMode = when (subjectValue.resourceId) {
            R.id.mail_subject_mode_classic -> MailGenerator.SubjectMode.CLASSIC
            R.id.mail_subject_mode_product_names -> MailGenerator.SubjectMode.PRODUCT_NAMES
            else -> MailGenerator.SubjectMode.CLASSIC
        }

        // The content style is chosen by the sender version's ordinal. Ordinals 4, 5 and 7 use an
        // HTML style read from resources, 6 puts user info after the introduction, and all others
        // use the classic mail style.
        val contentStyle: MailGenerator.Style = when (AppController.senderVersion().ordinal) {
            4, 5, 7 -> {
                val styleValue = TypedValue()
                activity().resources.getValue(R.id.sender_html_style_value, styleValue, true)
                when (styleValue.resourceId) {
                    R.id.sender_html_style_poldem -> MailGenerator.Style.HTML_POLDEM
                    R.id.sender_html_style_stressless -> MailGenerator.Style.HTML_STRESSLESS
                    else -> MailGenerator.Style.HTML
                }
            }
            6 -> MailGenerator.Style.MAIL_USER_INFO_AFTER_INTRO
            else -> MailGenerator.Style.MAIL_CLASSIC
        }

        val partValue = TypedValue()
        activity().resources.getValue(R.id.mail_part_mode_value, partValue, true)
        val furnitureStyle: MailGenerator.PartMode = when (partValue.resourceId) {
            R.id.mail_part_mode_classic -> MailGenerator.PartMode.CLASSIC
            R.id.mail_part_mode_family_only -> MailGenerator.PartMode.PART_FAMILY
            else -> MailGenerator.PartMode.CLASSIC
        }

        // fileUrl turns a local file into a content URI string, so HTML can reference photos.
        // Courtesy and introduction are on only when the matching string resources are non-empty,
        // and the manager's form result goes along for text generation.
        val hooks = MailGenerator.Options(
            contentStyle, furnitureStyle, subjectStyle,
            { file: File -> TalrerelFileProvider.contentUri(activity(), file).toString() }
        ).apply {
            courtesy = zzds.c0(this@SenderController, R.string.mail_end).length > 0
            introduction = zzds.c0(this@SenderController, R.string.mail_intro).length > 0
            formResult = processManager.formResult
        }

        val mailGenerator = AppController.mailGenerator()
        // Recap data used for mail generation
        val recaps: List<ProjectRecapView> = cartI!!
        val generator = mailGenerator as MailGeneratorImpl

        val productNames: MutableList<String> = ArrayList()

        val body = StringBuilder(3000)
        val files: MutableList<File> = ArrayList()

        // The catalog must exist; a missing data layer or catalog throws NullPointerException. It
        // supplies the logo and the formatting of every total below.
        val catalog: Catalog = DataStore.instance!!.catalogs().getCatalog(false)!!

        // isHTML decides whether project photos are attached as files or embedded as images, and
        // whether per-project footers are written.
        val isHTML: Boolean = hooks.style.isHtml()

        if (isHTML) {
            val css = hooks.style.css()
            if (css != null) {
                body.append(css)
            }
            if (hooks.style.isHtml()) {
                when (hooks.style) {
                    // Logo header: uses the local copy of the catalog photo, turned into a content
                    // URI, when that file exists. It falls back to the remote URL when the file is
                    // absent or fileUrl returns null, and adds no logo when both are null.
                    MailGenerator.Style.HTML_POLDEM -> {
                        // Catalog logo
                        val photo: Photo? = catalog.photo()
                        if (photo != null) {
                            val document: Document? = photo.asDocument()
                            if (document != null) {
                                val path = Model.files().fileNoDownload(document)
                                val logoUrl: String? = if (path != null) {
                                    val logoFile = File(path).takeIf { it.exists() }
                                    if (logoFile != null) {
                                        hooks.fileUrl(logoFile) ?: document.url()
                                    } else {
                                        document.url()
                                    }
                                } else {
                                    document.url()
                                }
                                if (logoUrl != null) {
                                    body.append(HtmlUtils.imageTag.apply(logoUrl, "class=\"logo-img\""))
                                }
                            }
                        }
                        // The current user's mail is shown only when no auto-login text is set.
                        val autolog = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
                            .takeUnless { it.isNullOrBlank() }
                        if (autolog.isNullOrBlank()) {
                            val currentMail = Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)
                            if (currentMail != null) {
                                HtmlUtils.appendDiv(body, currentMail, "class=\"user-info\"", true)
                            }
                        }
                        HtmlUtils.appendTitle(body, "Order summary", true)
                    }
                    // Table header: a title plus the current date in short format, wrapped as the
                    // starting row.
                    MailGenerator.Style.HTML_STRESSLESS -> {
                        val header = StringBuilder()
                        HtmlUtils.appendTitle(header, "Comfortline\u00ae Proposed Order Summary", true)
                        header.append("Date Generated: ").append(DateFormats.formatShortDate(Date())).append("<br/>")
                        HtmlUtils.appendDiv(body, header.toString(), "class=\"row row-start\"", true)
                    }
                    else -> {
                    }
                }
            }
        } else if (!hooks.style.isHtml()) {
            // In this text branch the style is not HTML, so isHtmlText is false and every
            // separator below is a newline.
            val isHtmlText = hooks.style.isHtml()
            var isFirstSection: Boolean
            // isFirstSection records whether anything was written before the project blocks; a
            // blank gap is added before the blocks only in that case.
            if (hooks.introduction) {
                body.append(MailGeneratorImpl.text(Strings.CART_EMAIL_INTRODUCTION, hooks, recaps))
                HtmlUtils.appendNewLine(body, isHtmlText)
                // A second introduction paragraph is added when any configuration carries
                // parametric information of type OPTIMUM_OPTISSIME.
                if (recaps.any {
                        it.configuration.hasParametricInformation() &&
                                it.configuration.parametricInformation().type == ParametricType.OPTIMUM_OPTISSIME
                    }) {
                    body.append(MailGeneratorImpl.text(Strings.CART_EMAIL_INTRODUCTION_BIS, hooks, recaps))
                    body.append(if (isHtmlText) "<br/>" else "\n")
                }
                isFirstSection = true
            } else {
                isFirstSection = false
            }
            // This style puts the contact text right after the introduction, preceded by a blank
            // line when an introduction was written.
            if (hooks.style == MailGenerator.Style.MAIL_USER_INFO_AFTER_INTRO) {
                if (isFirstSection) {
                    HtmlUtils.appendNewLine(body, isHtmlText)
                }
                body.append(MailGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, hooks, recaps))
                HtmlUtils.appendNewLine(body, isHtmlText)
                isFirstSection = true
            }
            if (isFirstSection) {
                HtmlUtils.appendNewLine(body, isHtmlText)
                body.append(if (isHtmlText) "<br/>" else "\n")
            }
        }

        // project_files collects every project's block. recapsAll gathers all recaps for the grand
        // total; as a set, it counts an equal recap only once.
        val project_files = StringBuilder()
        val recapsAll: MutableSet<ProjectRecapView> = LinkedHashSet()

        // isPriceDisplayed becomes true once any configuration shows its price, which enables the
        // grand total. configFurnitureIndex numbers configurations across all projects, so two
        // items in project A and one in project B are numbered 1, 2 and 3.
        var isPriceDisplayed = false
        var configFurnitureIndex = 1
        for (projectRecapView: RecapViewsByProject in generator.recapsByProject(recaps)) {
            val project: Project = projectRecapView.project()
            // In text styles the project photo is attached as a file, and in HTML styles it is
            // embedded in the footer.
            val pngFile: File? = LocalFiles.photoFile(project.photo())
            if (!isHTML && pngFile != null) {
                files.add(pngFile)
            }
            // A project heading is written only for HTML styles with a non-blank project name: a
            // title for plain HTML, a column header row for the table style, and nothing for the
            // other HTML style.
            if (isHTML && !project.name().isBlank()) {
                // Do not show project name for table style
                when (hooks.style) {
                    MailGenerator.Style.HTML -> HtmlUtils.appendTitle(project_files, project.name(), true)
                    MailGenerator.Style.HTML_STRESSLESS -> {
                        val tableHeader = StringBuilder()
                        HtmlUtils.appendDiv(tableHeader, "Qty", "class=\"column large-1\"", true)
                        HtmlUtils.appendDiv(tableHeader, "Description", "class=\"column large-7\"", true)
                        HtmlUtils.appendDiv(tableHeader, "Unit price", "class=\"column large-2\"", true)
                        HtmlUtils.appendDiv(tableHeader, "Amount", "class=\"column large-2\"", true)
                        HtmlUtils.appendDiv(project_files, tableHeader.toString(), "class=\"row row-table\"", true)
                    }
                    else -> {
                    }
                }
            }

            val projectLine = StringBuilder()

            // Each recap of the project renders into its own configurationText, which is then
            // appended to projectLine.
            for (cart_quantity_view in projectRecapView.items()) {
                recapsAll.add(cart_quantity_view)

                isPriceDisplayed = isPriceDisplayed || cart_quantity_view.configuration.displayPrice(false)

                val nextIndex = configFurnitureIndex + 1
                val configurationText = StringBuilder()
                // Show data for furniture only
                val line = cart_quantity_view.items
                    .first { it.type == ConfigurationViewType.FURNITURE } as ConfigurationViewFurniture
                // The first item of type FURNITURE is required; a recap without one makes first
                // throw NoSuchElementException. Its name feeds the product-names subject and is
                // blank when null.
                productNames.add(line.name() ?: "")

                when (hooks.style) {
                    // Logo style: the quantity appears only when above 1. Each accessory then gets
                    // its description and ' / ' when present, its name, the names of shades whose
                    // parent zone is overridable, and its HTML price. A dashed separator closes
                    // the block.
                    MailGenerator.Style.HTML_POLDEM -> {
                        val accessories = cart_quantity_view.items
                            .filter { it.type == ConfigurationViewType.ACCESSORY }
                            .map { it as ConfigurationViewPart }
                        configurationText.append("<br/>")
                        if (cart_quantity_view.quantity > 1) {
                            configurationText.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY))
                            configurationText.append(" ")
                            configurationText.append(cart_quantity_view.quantity)
                        }
                        for (part in accessories) {
                            configurationText.append("<br/>")
                            val accessory = part.part as Accessory
                            if (!accessory.description().isNullOrBlank()) {
                                configurationText.append(accessory.description())
                                configurationText.append(" / ")
                            }
                            configurationText.append(accessory.name())
                            configurationText.append("<br/>")
                            for (shade: BasePart<*> in part.configuration.shadesOnParent(accessory.idAsParent())) {
                                // The parent target is cast to Zone, so a non-null target that is
                                // not a Zone throws ClassCastException.
                                val target: BaseTarget? = shade.parentTarget() as Zone?
                                if (target != null && target.overridable()) {
                                    configurationText.append(shade.name())
                                    configurationText.append("<br/>")
                                }
                            }
                            configurationText.append(part.price(ConfigurationViewItem.Usage.HTML))
                            configurationText.append("<br/>")
                        }
                        HtmlUtils.appendNewLine(configurationText, true)
                        configurationText.append("--------------------------------")
                        configurationText.append("<br/>")
                        configurationText.append("<br/>")
                    }
                    MailGenerator.Style.HTML_STRESSLESS -> {
                        // Table template

                        // Retrieve catalog for price format
                        val furnitureCatalog: Catalog = line.configuration.requireCatalog()

                        // Get list of accessories and shades
                        val partTypes = listOf(
                            ConfigurationViewType.ACCESSORY,
                            ConfigurationViewType.SHADE
                        )
                        // Only accessory and shade items are kept, each cast to
                        // ConfigurationViewPart.
                        val shadeAndPartsList = cart_quantity_view.items
                            .filter { partTypes.contains(it.type) }
                            .map { it as ConfigurationViewPart }

                        val row = StringBuilder()
                        // Add quantity
                        HtmlUtils.appendDiv(
                            row,
                            cart_quantity_view.quantity.toString(),
                            "class=\"column large-1\"", true
                        )

                        // Add description
                        val descriptionHTML = StringBuilder().apply {
                            // Description cell: the configuration's own text, then each
                            // accessory's text joined with <br/>. Shades and blank texts add
                            // nothing.
                            val baseText = StresslessTextsUtils.stresslessDescription(line.configuration)
                            if (baseText != null)
                                append(baseText)
                            append(
                                shadeAndPartsList.map {
                                    val accessory: BasePart<*> = it.part
                                    if (accessory is Accessory)
                                        StresslessTextsUtils.stresslessDescription(accessory) ?: ""
                                    else ""
                                }.filter {
                                    !it.isBlank()
                                }.joinToString("<br/>")
                            )
                        }.toString()
                        // The two price cells that follow use totalPrice(false) and
                        // totalPrice(true) of this recap, both with zero ecotax.
                        HtmlUtils.appendDiv(row, descriptionHTML, "class=\"column large-7\"", true)

                        // Add price without penalties
                        HtmlUtils.appendDiv(
                            row, MailGeneratorImpl.price(
                                furnitureCatalog, cart_quantity_view.totalPrice(false),
                                BigDecimal.ZERO, hooks, "-", false
                            ),
                            "class=\"column large-2\"", true
                        )

                        // Add total price
                        HtmlUtils.appendDiv(
                            row, MailGeneratorImpl.price(
                                furnitureCatalog, cart_quantity_view.totalPrice(true),
                                BigDecimal.ZERO, hooks, "-", false
                            ),
                            "class=\"column large-2\"", true
                        )

                        // Add row, see in stylesheet
                        HtmlUtils.appendDiv(configurationText, row.toString(), "class=\"row row-table\"", true)
                    }
                    else -> {
                        // Classic template
                        val furnitureCC = listOf(
                            ConfigurationViewType.SHADE_HEADER,
                            ConfigurationViewType.ACCESSORY,
                            ConfigurationViewType.SHADE,
                            ConfigurationViewType.ACCESSORY_HEADER
                        )
                        // The classic template keeps shade headers, accessory headers, accessories
                        // and shades in their original order.
                        val detailItems = cart_quantity_view.items.filter { item ->
                            furnitureCC.contains(item.type)
                        }

                        // The HTML flag chooses the Usage passed to the line and part renderers
                        // and the line break that is used.
                        val isGeneratingHTML = hooks.style.isHtml()
                        val tableStyle = if (isGeneratingHTML) {
                            ConfigurationViewItem.Usage.HTML
                        } else {
                            ConfigurationViewItem.Usage.MAIL
                        }
                        // The title is the header text, the running index and the furniture name,
                        // for example '<header> 3. Nova'.
                        val tableTitle = "${
                            Model.instance().text(
                                Strings.CART_EMAIL_CONFIG_HEADER
                            )
                        } $configFurnitureIndex. ${line.name()}"
                        HtmlUtils.appendLine(
                            configurationText,
                            HtmlUtils.emphasize(tableTitle, isGeneratingHTML),
                            isGeneratingHTML
                        )
                        // The classic template prints the quantity for any value of 1 or more, in
                        // bold when generating HTML.
                        if (cart_quantity_view.quantity >= 1) {
                            var quantityDescription = ModelConfiguration.capitalizedWithColon(
                                Strings.CART_EMAIL_QUANTITY
                            )
                            if (isGeneratingHTML) {
                                quantityDescription = Model.instance()
                                    .formatText(
                                        FormatType.BOLD_EMAIL,
                                        quantityDescription
                                    )
                            }
                            configurationText.append(quantityDescription)
                            configurationText.append(" ")
                            configurationText.append(cart_quantity_view.quantity)
                            configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")
                        }

                        // Get reference
                        if (line.hasReference()) {
                            configurationText.append(line.reference(tableStyle))
                        }

                        // Get configuration price
                        if (line.hasConfigurationPrice()) {
                            configurationText.append(line.configurationPrice(tableStyle))
                        }

                        // Get description
                        if (line.hasDescription()) {
                            configurationText.append(line.description(tableStyle))
                        }

                        // Get short description
                        if (line.hasShortDescription()) {
                            configurationText.append(line.shortDescription(tableStyle))
                        }

                        // A blank line goes before each accessory and each shade except the first
                        // of its type.
                        var isFirstAccessory = true
                        var isFirstPart = true

                        // Generate data for accessories and shades
                        for (item in detailItems) {
                            when (item.type) {
                                ConfigurationViewType.SHADE_HEADER -> {
                                    val shadeHeader = item as ConfigurationViewShadeHeader
                                    configurationText.append(shadeHeader.title(tableStyle))
                                    val headerPrice = shadeHeader.totalPrice(tableStyle)
                                    if (headerPrice != null)
                                        configurationText.append(headerPrice)
                                }
                                ConfigurationViewType.ACCESSORY_HEADER -> {
                                    configurationText.append((item as ConfigurationViewAccessoryHeader).title(tableStyle))
                                }
                                ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                                    if (item.type == ConfigurationViewType.ACCESSORY) {
                                        if (isFirstAccessory) {
                                            // Don't add blank line for first accessory
                                            isFirstAccessory = false
                                        } else {
                                            configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")
                                        }
                                    }
                                    if (item.type == ConfigurationViewType.SHADE) {
                                        if (isFirstPart) {
                                            // Don't add blank line for first part
                                            isFirstPart = false
                                        } else {
                                            configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")
                                        }
                                    }

                                    // Generate data for the part
                                    val shade = item as ConfigurationViewPart
                                    val partMode = hooks.partMode
                                    val isPartHtml = hooks.style.isHtml()
                                    val partUsage = if (isPartHtml) {
                                        ConfigurationViewItem.Usage.HTML
                                    } else {
                                        ConfigurationViewItem.Usage.MAIL
                                    }
                                    val partLine = StringBuilder(50)
                                    when (partMode) {
                                        // Classic part line: the name, then price and quantity in
                                        // brackets. With price P and quantity Q this gives 'Name
                                        // (P Q)'; with only a quantity it gives 'Name(Q)'; with
                                        // neither it gives 'Name'. Reference, unit details and
                                        // description follow with no separator.
                                        MailGenerator.PartMode.CLASSIC -> {
                                            partLine.append(shade.name(partUsage))
                                            var noBracketOpened: Boolean
                                            if (shade.displayPartPrice()) {
                                                partLine.append(" (")
                                                partLine.append(shade.price(partUsage))
                                                noBracketOpened = false
                                            } else {
                                                noBracketOpened = true
                                            }
                                            if (shade.hasQuantity()) {
                                                if (noBracketOpened) {
                                                    partLine.append("(")
                                                    noBracketOpened = false
                                                } else {
                                                    partLine.append(" ")
                                                }
                                                partLine.append(shade.quantity(partUsage))
                                            }
                                            if (!noBracketOpened) {
                                                partLine.append(")")
                                            }
                                            if (shade.hasReference()) {
                                                partLine.append(shade.reference(partUsage))
                                            }
                                            if (shade.hasUnitDetails()) {
                                                partLine.append(shade.unitDetails(partUsage))
                                            }
                                            if (shade.hasDescription()) {
                                                partLine.append(shade.description(partUsage))
                                            }
                                        }
                                        // Family mode: the family, trimmed of spaces and control
                                        // characters, then ' / ' and the name. The family is
                                        // skipped when null or empty.
                                        MailGenerator.PartMode.PART_FAMILY -> {
                                            val family = shade.family()
                                            if (family != null && family.length > 0) {
                                                partLine.append(family.trim { it <= ' ' })
                                                partLine.append(" / ")
                                            }
                                            partLine.append(shade.name(partUsage))
                                        }
                                        else -> throw IllegalArgumentException("Unsupported part generation style : $partMode")
                                    }
                                    // Each part line starts with the bullet text and a space, and
                                    // ends with a line break.
                                    configurationText.append(Model.instance().text(Strings.BULLET_SYMBOL))
                                    configurationText.append(" ")
                                    configurationText.append(partLine.toString())
                                    configurationText.append(if (isPartHtml) "<br/>" else "\n")
                                }
                                else -> {
                                }
                            }
                        }

                        // Empty line after configuration
                        configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")

                        // Separator line
                        configurationText.append("--------------------------------")

                        // Empty line after configuration
                        configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")
                        configurationText.append(if (isGeneratingHTML) "<br/>" else "\n")
                    }
                }
                // The index advances once per configuration, whatever the style.
                projectLine.append(configurationText.toString())
                configFurnitureIndex = nextIndex
            }

            // HTML styles close each project with a footer. An HTML style other than the three
            // handled here throws IllegalStateException.
            if (isHTML) {
                when (hooks.style) {
                    // Plain HTML: the photo and the project total, summing totalPrice and
                    // totalEcotax over its recaps, share one column, followed by the configuration
                    // details.
                    MailGenerator.Style.HTML -> {
                        val footer = StringBuilder()
                        if (pngFile != null) {
                            footer.append(HtmlUtils.imageTag.apply(hooks.fileUrl(pngFile), "class=\"project-img\""))
                        }
                        var total: BigDecimal = BigDecimal.ZERO
                        var ecotax: BigDecimal = BigDecimal.ZERO
                        for (recap in projectRecapView.items()) {
                            total = total.add(recap.totalPrice())
                            ecotax = ecotax.add(recap.totalEcotax())
                        }
                        val totals = HtmlUtils.div(
                            footer.append(MailGeneratorImpl.price(catalog, total, ecotax, hooks)).toString(),
                            "class=\"column large-2\"", true
                        )
                        val detailedInfo = projectLine.toString()
                        val details = StringBuilder(detailedInfo.length + 10)
                        HtmlUtils.appendDiv(details, detailedInfo, "class=\"column large-2\"", true)
                        HtmlUtils.appendDiv(project_files, totals + details.toString(), "class=\"row project-footer\"", true)
                    }
                    // Logo style: an optional photo row, then the date, the first basic
                    // configuration's name (or the project name), the project total, and then the
                    // details.
                    MailGenerator.Style.HTML_POLDEM -> {
                        val summary = StringBuilder().append("<br/>").append("Date: ")
                            .append(DateFormats.formatShortDate(Date())).append("<br/>")
                        val summaryProject: Project = projectRecapView.project()
                        val configuration: Configuration? = summaryProject.basicConfigurations().firstOrNull()
                        summary.append(configuration?.name() ?: summaryProject.name()).append("<br/>")
                        var total: BigDecimal = BigDecimal.ZERO
                        var ecotax: BigDecimal = BigDecimal.ZERO
                        for (recap in projectRecapView.items()) {
                            total = total.add(recap.totalPrice())
                            ecotax = ecotax.add(recap.totalEcotax())
                        }
                        val summaryText = summary.append(MailGeneratorImpl.price(catalog, total, ecotax, hooks)).toString()
                        val detailedInfo = projectLine.toString()
                        if (pngFile != null) {
                            HtmlUtils.appendDiv(
                                project_files,
                                HtmlUtils.imageTag.apply(hooks.fileUrl(pngFile), "class=\"project-img\""),
                                "class=\"row\"", true
                            )
                        }
                        HtmlUtils.appendDiv(project_files, summaryText, "class=\"row\"", true)
                        HtmlUtils.appendDiv(project_files, detailedInfo, "class=\"row\"", true)
                    }
                    // Table style: the configuration rows, followed by a bold Total row with the
                    // project's summed price.
                    MailGenerator.Style.HTML_STRESSLESS -> {
                        val totalRow = StringBuilder()
                        HtmlUtils.appendDiv(totalRow, HtmlUtils.bold("Total", true), "class=\"column large-10\"", true)
                        var total: BigDecimal = BigDecimal.ZERO
                        var ecotax: BigDecimal = BigDecimal.ZERO
                        for (recap in projectRecapView.items()) {
                            total = total.add(recap.totalPrice())
                            ecotax = ecotax.add(recap.totalEcotax())
                        }
                        HtmlUtils.appendDiv(
                            totalRow, MailGeneratorImpl.price(catalog, total, ecotax, hooks, "-", false),
                            "class=\"column large-2\"", true
                        )
                        project_files.append(projectLine.toString())
                        HtmlUtils.appendDiv(project_files, totalRow.toString(), "class=\"row row-table\"", true)
                    }
                    else -> throw IllegalStateException("Html mode not handled ${hooks.style}")
                }
            } else {
                // Text styles only append the configuration blocks, with no per-project total.
                project_files.append(projectLine.toString())
            }
        }

        val fullBody = body.append(project_files.toString())
        val recapEnd = StringBuilder()
        val style = hooks.style
        val isHtmlEnd = style.isHtml()
        // Closing text is written only for mail styles. It holds the grand total over recapsAll
        // when any price is shown, then the contact text before or after the courtesy text,
        // depending on the style.
        if (style.isForMail()) {
            if (isPriceDisplayed) {
                var total: BigDecimal = BigDecimal.ZERO
                var ecotax: BigDecimal = BigDecimal.ZERO
                for (recap in recapsAll) {
                    total = total.add(recap.totalPrice())
                    ecotax = ecotax.add(recap.totalEcotax())
                }
                recapEnd.append(MailGeneratorImpl.price(catalog, total, ecotax, hooks))
            }
            if (style == MailGenerator.Style.MAIL_USER_INFO_BEFORE_COURTESY) {
                HtmlUtils.appendNewLine(recapEnd, isHtmlEnd)
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
                recapEnd.append(MailGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, hooks, recapsAll))
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
            }
            if (hooks.courtesy) {
                HtmlUtils.appendNewLine(recapEnd, isHtmlEnd)
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
                recapEnd.append(MailGeneratorImpl.text(Strings.CART_EMAIL_COURTESY, hooks, recapsAll))
            }
            if (style == MailGenerator.Style.MAIL_USER_INFO_AFTER_COURTESY) {
                HtmlUtils.appendNewLine(recapEnd, isHtmlEnd)
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
                recapEnd.append(MailGeneratorImpl.text(Strings.CART_EMAIL_CONTACT, hooks, recapsAll))
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
                recapEnd.append(if (isHtmlEnd) "<br/>" else "\n")
            }
        }
        // For mail styles the composed text is the body and there is no HTML part. Otherwise the
        // composed text becomes the HTML part, and the body is a generic text.
        var text = fullBody.append(recapEnd.toString()).toString()
        val html: String?
        if (hooks.style.isForMail()) {
            html = null
        } else {
            // The generated content becomes the HTML part, the mail itself gets a generic text
            html = text
            text = MailGeneratorImpl.text(Strings.CART_EMAIL_GENERIC_TEXT, hooks, recaps)
        }
        // The subject is either the configured subject text or the furniture names joined with ',
        // ', for example 'Nova, Nova, Aria'.
        val emailSubject: String = when (hooks.subjectMode) {
            MailGenerator.SubjectMode.CLASSIC -> Model.instance().text(Strings.CART_EMAIL_SUBJECT)
            MailGenerator.SubjectMode.PRODUCT_NAMES -> productNames.joinToString(", ")
        }
        // Attachments hold only project photos, and only in text styles.
        return MailGenerator.Mail(emailSubject, text, html, files)
    }

    /**
     * Gets the process manager matching a key.
     */
    fun manager(key: ProcessManagers): ProcessManager {
        // Throws NullPointerException for a key that setUp has not registered.
        return managers[key]!!
    }

    /**
     * Clears every manager's empty-cart flag and resets nothing else.
     */
    fun restart() {
        managers.values.forEach { it.emptyCartRequested = false }
    }

    /**
     * Abandons the flow for impl: clears the empty-cart flags, runs the error callback once and
     * drops both callbacks. A second reset therefore runs nothing.
     */
    fun resetProcess(impl: ProcessManagers) {
        restart()
        val process = manager(impl)
        process.onError?.apply {
            call()
            process.onError = null
        }
        process.onSuccess = null
    }

    /**
     * Opens the e-mail composer with the subject, body, recipients and attachments. The flow
     * advances from the success callback. When no mail app exists, the flow is reset and a
     * displayed error with a fixed message is raised.
     */
    fun sendMail(
        key: ProcessManagers,
        mail: MailGenerator.Mail,
        file: File?
    ) {
        val processManager = manager(key)
        Tracker.trackAppEvent(Events.SEND_CART)
        // Only keys created with the option, here CART, mark the cart to be emptied; onStart and
        // onResume then offer the confirmation.
        if (key.emptyCartOptionOnMailReturn) {
            processManager.emptyCartRequested = true
        }
        // The PDF, when given, comes first, followed by the mail's own attachments.
        val attachments: Collection<File> = if (file == null) mail.attachments else {
            val dummy = mutableListOf(file)
            dummy.addAll(mail.attachments)
            dummy
        }
        // The recipient is the store form's address, or else the default from resources; a blank
        // value means no To address. A blank CC resource likewise means no CC.
        val recipient: String = processManager.recipient
            ?: zzds.c0(this, R.string.sender_email_default_address)
        val to: String? = if (recipient.isBlank()) null else recipient
        var cc: String? = zzds.c0(this, R.string.fragment_cart_email_cc)
        if (cc.isNullOrBlank()) cc = null
        MailComposer.composeEmail(
            activity(), mail.subject, mail.body,
            to, cc, attachments,
            {
                handleProcessStep(processManager.nextStep(), key)
            },
            { e: ActivityNotFoundException ->
                this.resetProcess(key)
                activity().handleError(
                    AppErrors.ErrorInfo(
                        AppErrors.ReportType.DISPLAYED,
                        e
                    ).apply { message = zzds.c0(this@SenderController, R.string.sentence_mail_unavailable) }
                )
            })
    }

    /**
     * Shows the empty-cart confirmation when a flow requested it and no such dialog already sits
     * under its tag, so it is never shown twice.
     */
    override fun onResume() {
        if (activity().supportFragmentManager.findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as ConfirmationDialog? == null)
            if (userHasRequestedEmptyCart()) {
                val confirmation = ConfirmationDialog.create(
                    true,
                    zzds.c0(this, R.string.empty_cart),
                    zzds.c0(this, R.string.empty_cart),
                    zzds.c0(this, R.string.empty)
                )
                confirmation.clickListener = cartPasswordPositiveButtonListener
                confirmation.dismissListener = cartPasswordNegativeButtonListener
                confirmation.show(
                    activity().supportFragmentManager,
                    DialogTag.EMPTY_AFTER_MAIL.tag(
                        this
                    )
                )
            }
    }

    /**
     * Rebinds listeners to dialogs that the fragment manager still holds under this controller's
     * tags, and shows the empty-cart confirmation when it was requested and is not showing. Each
     * restored dialog's processKey must be a ProcessManagers value, or the cast throws.
     */
    override fun onStart() {
        val dialog1: BaseDialog? = activity().supportFragmentManager.findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as ConfirmationDialog?
        if (dialog1 != null) {
            dialog1.clickListener = cartPasswordPositiveButtonListener
            dialog1.dismissListener = cartPasswordNegativeButtonListener
        } else if (userHasRequestedEmptyCart()) {
            val confirmation = ConfirmationDialog.create(
                true,
                zzds.c0(this, R.string.empty_cart),
                zzds.c0(this, R.string.empty_cart),
                zzds.c0(this, R.string.empty)
            )
            confirmation.clickListener = cartPasswordPositiveButtonListener
            confirmation.dismissListener = cartPasswordNegativeButtonListener
            confirmation.show(
                activity().supportFragmentManager,
                DialogTag.EMPTY_AFTER_MAIL.tag(
                    this
                )
            )
        }

        // The processing dialog reports to cartActionRetainer, while the password and store
        // dialogs report to this controller.
        val dialog2 = activity().supportFragmentManager.findFragmentByTag(DialogTag.CONNECTOR.tag(this)) as ProcessingDialog?
        if (dialog2 != null) {
            addDialogBehaviour(dialog2, dialog2.processKey() as ProcessManagers)
            dialog2.listener = cartActionRetainer
        }
        val dialog3 = activity().supportFragmentManager.findFragmentByTag(DialogTag.PASSWORD.tag(this)) as PasswordDialog?
        if (dialog3 != null) {
            addDialogBehaviour(dialog3, dialog3.processKey() as ProcessManagers)
            dialog3.listener = this
        }
        val dialog4 = activity().supportFragmentManager.findFragmentByTag(DialogTag.PHONE_AND_STORE.tag(this)) as StoreFormDialog?
        if (dialog4 != null) {
            addDialogBehaviour(dialog4, dialog4.processKey() as ProcessManagers)
            dialog4.listener = this
        }
    }

    /**
     * Restores each manager's fields from the keys written by onSaveInstanceState. Missing entries
     * give null, step 0 and no empty-cart request. Only managers that already exist are filled, so
     * nothing is restored before setUp.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        if (bundle != null) {
            managers.values.forEach {
                it.recipient = bundle.getString(it.recipientKey, null)
                it.formResult = (bundle.getSerializable(it.formResultKey) as SenderFormResult?)
                it.resultUrl = bundle.getString(it.resultUrlKey, null)
                it.step = bundle.getInt(it.stepKey, 0)
                it.emptyCartRequested = bundle.getBoolean(it.emptyCartKey, false)
            }
        }
    }

    /**
     * Same as sendCart but on the DIRECT_SEND key, with a sender version chosen by the caller.
     * This key never asks for the cart to be emptied after mailing.
     */
    override fun sendDirect(items: List<ProjectRecapView>, senderVersion: SenderVersion, onError: () -> Unit, onSuccess: () -> Unit) {
        this.cartI = items
        val params = this.manager(ProcessManagers.DIRECT_SEND)
        val process = params.start(senderVersion, onError, onSuccess)
        handleProcessStep(process, ProcessManagers.DIRECT_SEND)
    }

    /**
     * Fragment tags for this controller's dialogs. tag() passes 'SenderControllerDialog-' plus the
     * constant name through the controller's uniqueTag, so release, onStart and onResume look up
     * the same dialog that was shown.
     */
    enum class DialogTag {
        CONNECTOR, CONNECTOR_INFO, EMAIL, EMPTY_AFTER_MAIL, PASSWORD, PHONE_AND_STORE, WEBVIEW_INFO;

        fun tag(controller: BaseController): String {
            return controller.uniqueTag("SenderControllerDialog-$name")
        }
    }

    /**
     * Flow keys; emptyCartOptionOnMailReturn decides whether sendMail flags the cart for emptying.
     */
    enum class ProcessManagers constructor(internal val emptyCartOptionOnMailReturn: Boolean) {
        CART(true), DIRECT_SEND(false)
    }

    /**
     * Actions for cartGenerator; the empty-cart confirmation runs REMOVE.
     */
    enum class CartAction {
        REMOVE
    }

    companion object {
        /**
         * Log tag used when the empty-cart dialog reports a button it does not handle.
         */
        private const val TAG = "ShopCartFragment"
    }
}
