/*
 * Sends the cart to a server connector while a ProcessingDialog waits. launch builds and shows the
 * dialog, the dialog calls startProcessing, and the request's outcome reaches onResult or
 * onFailure on the main thread. The dialog's arguments carry the sending key and the step name,
 * which come back as startProcessing's processingObject and identifier. The running request is
 * kept in one CompositeDisposable that cancel and pause clear. Both outcomes close the dialog by
 * its tag before the controller moves on or resets.
 */
package app.cart.ui.quote

import android.os.Bundle
import api.connection.ApiConnection
import app.analytics2.AppController
import app.dialogs.ProcessingDialog
import app.main.client.shared.base.errors.ErrorReport
import app.secure.prefs.AppParameters
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.managers.process.ProcessManager
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.IOException

/**
 * The sender's server connectors: [launch] shows the connector's waiting dialog, which posts the
 * cart to the server (the quote connector, or the SPI connector for a project); the server's
 * answer is kept as the sending's result URL and the sending moves on to its next step. The
 * dialog, restored after a recreation, gets this handler back as its listener.
 */
class ConnectorHandler(private val controller: SenderController) : ProcessingDialog.ProcessingListener {

    /**
     * clear disposes the running request, so neither onResult nor onFailure runs afterwards.
     */
    private val requests = CompositeDisposable()

    /** Shows the waiting dialog of [key]'s sending, which starts the connector [step] at once. */
    fun launch(key: SenderController.ProcessManagers, step: ProcessManager.Step) {
        val dialog = ProcessingDialog()
        dialog.arguments = Bundle().apply {
            putSerializable("DialogKey", key)
            // startProcessing reads this back with Step.valueOf, so it must be an enum entry name.
            putString("ProcessingIdentifierKey", step.name)
            putBoolean("AutoStartKey", true)
            putString("TitleKey", zzds.c0(controller, R.string.quote))
            putString("WaitingMessageKey", zzds.c0(controller, R.string.sentence_quote_sending))
        }
        controller.addDialogBehaviour(dialog, key)
        dialog.listener = this
        dialog.show(
            controller.activity().supportFragmentManager,
            SenderController.DialogTag.CONNECTOR.tag(controller)
        )
    }

    override fun startProcessing(processingObject: Any, identifier: String?) {
        val key = processingObject as SenderController.ProcessManagers
        // A missing cart gives an empty product list rather than a failure.
        val recaps = controller.cartI ?: emptyList()
        // A missing identifier means the quote connector; any step other than SPI_CONNECTOR posts
        // a quote.
        val step = identifier?.let { ProcessManager.Step.valueOf(it) } ?: ProcessManager.Step.CONNECTOR
        val request: Single<String> = if (step == ProcessManager.Step.SPI_CONNECTOR) {
            // The answer's "url" entry becomes the result. When it is missing, the result is "",
            // which onResult receives as null.
            ApiConnection.spi().flatMap { it.createProject(QuoteBody.project(recaps, controller.manager(key).formResult)) }
                .map { answer -> answer["url"] as String? ?: "" }
        } else {
            val context = controller.activity()
            val body = QuoteBody.quote(
                recaps,
                AppParameters.preference(context, "ECOLIX_LOGIN"),
                AppParameters.preference(context, "ECOLIX_STORE_CODE")
            )
            // An endpoint of "quote", for example, gives the path "api/quote/".
            val url = "api/" + AppController.instance().quoteEndpoint() + "/"
            // A status that is not successful throws inside map, so onFailure handles it the same
            // way as a network error.
            ApiConnection.api(ApiConnection.Mode.DIRECT).flatMap { it.quote(url, body) }.map { response ->
                if (!response.isSuccessful) throw IOException("Quote refused: ${response.code()}")
                // The quote's page, when the server names one; else the page it was posted to.
                response.headers()["Location"] ?: response.raw().request.url.toString()
            }
        }
        // Results move to the main thread because both outcomes touch the fragment manager and the
        // dialog.
        requests.add(
            request.observeOn(AndroidSchedulers.mainThread()).subscribe(
                { resultUrl -> onResult(key, resultUrl.ifEmpty { null }) },
                { error -> onFailure(key, error) }
            )
        )
    }

    override fun cancelProcessing(processingObject: Any) {
        // Drops the request without calling onResult or onFailure.
        requests.clear()
    }

    override fun pauseProcessing(processingObject: Any, identifier: String?) {
        // The post cannot be resumed half way: it is dropped, and sent again when restarted.
        requests.clear()
    }

    private fun onResult(key: SenderController.ProcessManagers, resultUrl: String?) {
        // The URL is stored before onStepValidated so the next step can read it.
        controller.manager(key).resultUrl = resultUrl
        closeDialog()
        controller.onStepValidated(key)
    }

    private fun onFailure(key: SenderController.ProcessManagers, error: Throwable) {
        closeDialog()
        // Every failure, a refused quote included, closes the dialog, resets the sending and then
        // reports, in this order.
        controller.resetProcess(key)
        controller.activity().handleError(
            ErrorReport.ErrorInfo(ErrorReport.ReportType.DISPLAYED, error).apply {
                message = zzds.c0(controller, R.string.sentence_quote_fail)
            }
        )
    }

    /** Closes the waiting dialog without its closing counting as the user giving up. */
    private fun closeDialog() {
        // The dialog is found by tag rather than kept in a field, since the one on screen may be a
        // recreated instance; if none is found, there is nothing to close.
        val dialog = controller.activity().supportFragmentManager
            .findFragmentByTag(SenderController.DialogTag.CONNECTOR.tag(controller)) as ProcessingDialog?
        dialog?.dismissListener = null
        dialog?.dismissSafely()
    }
}
