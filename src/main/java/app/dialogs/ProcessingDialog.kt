/*
 * Runs a dialog through four steps: a confirmation prompt, a waiting view while work runs, and a
 * result view coloured for success or error. configureBuilder inflates one layout holding three
 * containers and wires their buttons, and updateViews then fades in the container for the current
 * state. The work itself is handed to a ProcessingListener, which receives dialogKey and the
 * ProcessingIdentifierKey argument. The step and result text are saved in onSaveInstanceState and
 * restored in onCreate. onStart either auto-starts the job or redraws the current step.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialogs.ProcessingDialog.ProcessingSteps.*
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.AppResources.getColorCompat
import com.talrerel.quadenix.android.optimumvariance.R

class ProcessingDialog : BaseAlertDialogFragment() {

    /**
     * Within this class only START and PROCESSING are assigned, while ERROR and RESULTS are read
     * by updateViews and cancelProcessing.
     */
    enum class ProcessingSteps { ERROR, PROCESSING, RESULTS, START }

    /**
     * Read on first access. A missing Bundle or key gives false, so the dialog then waits for the
     * confirm tap.
     */
    private val autoStart by lazy { arguments?.getBoolean("AutoStartKey") ?: false }
    private var resultConfirmButton: View? = null
    private var resultMessageView: TextView? = null
    /**
     * resultMessage and resultValue are kept across recreation through the saved-state Bundle. In
     * this class, resultValue is only saved and restored.
     */
    private var resultMessage: String? = ""
    private var resultValue: String? = ""
    /**
     * Selects which container updateViews shows. It is restored in onCreate, saved in
     * onSaveInstanceState, and reset to START by onPause while a job is running.
     */
    private var state: ProcessingSteps = START

    /**
     * Held so that updateViews can animate them later. They stay null until configureBuilder runs,
     * and updateViews dereferences them with !!.
     */
    private var confirmationContainer: View? = null
    private var waitingContainer: View? = null
    private var resultContainer: View? = null
    var listener: ProcessingListener? = null

    /**
     * Drops the processing listener as well as the base listeners, so a later confirm tap takes
     * the dismiss branch of startProcessing.
     */
    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Inflated without a parent because the builder attaches it through setView.
        val container = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null, false)
        val args = arguments

        confirmationContainer = container.findViewById(R.id.dialog_processing_confirmation_container)
        // arguments must be non-null here. Each label gets null text when its key is absent.
        container.findViewById<TextView>(R.id.dialog_processing_confirm_message).text = args!!.getString("ConfirmationMessageKey", null)
        container.findViewById<TextView>(R.id.dialog_processing_confirm_negative).apply {
            text = args.getString("ConfirmationNegativeKey", null)
            setOnClickListener { dismiss() }
        }
        container.findViewById<TextView>(R.id.dialog_processing_confirm_positive).apply {
            text = args.getString("ConfirmationPositiveKey", null)
            // The positive button moves to the processing step, while the negative button only
            // dismisses.
            setOnClickListener { startProcessing() }
        }
        waitingContainer = container.findViewById(R.id.dialog_processing_waiting_container)
        container.findViewById<TextView>(R.id.dialog_processing_waiting_message).text = args.getString("WaitingMessageKey", null)
        resultContainer = container.findViewById(R.id.dialog_processing_result_container)
        // The result confirm button also binds resultMessageView, and on click it runs
        // cancelProcessing.
        resultConfirmButton = container.findViewById<TextView>(R.id.dialog_processing_result_button_confirm)!!.apply {
            resultMessageView = container.findViewById<TextView>(R.id.dialog_processing_result_message)!!
            text = args.getString("RESULT_CONFIRM_KEY", null)
            setOnClickListener {
                cancelProcessing()
            }
        }
        container.findViewById<TextView>(R.id.dialog_processing_result_button_dismiss).apply {
            text = args.getString("RESULT_CLOSE_KEY", null)
            setOnClickListener { dismiss() }
        }
        builder.setView(container)
    }

    /**
     * With a listener, the state becomes PROCESSING before the listener is asked to start, so
     * updateViews then shows the waiting container. Without a listener the dialog just closes.
     * dialogKey must be non-null.
     */
    private fun startProcessing() {
        if(listener != null) {
            state = PROCESSING
            val key = dialogKey!!
            listener!!.startProcessing(key, arguments!!.getString("ProcessingIdentifierKey"))
            updateViews()
        } else {
            dismiss()
        }
    }

    /**
     * Each branch animates exactly one container with ALPHA_IN and the other two with ALPHA_OUT
     * and reversed set. isCancelable is false only during PROCESSING, so the dialog cannot be
     * cancelled while a job runs.
     */
    private fun updateViews() {
        when (state) {
            // ERROR reuses the result container with red text and hides the confirm button,
            // leaving only the dismiss button.
            ERROR -> {
                isCancelable = true
                resultMessageView!!.text = resultMessage
                resultMessageView!!.setTextColor(getColorCompat(context!!, R.color.red_400))
                ViewAnimator(confirmationContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
                ViewAnimator(waitingContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
                resultConfirmButton!!.visibility = View.GONE
                ViewAnimator(resultContainer!!, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
            }
            PROCESSING -> {
                isCancelable = false
                ViewAnimator(confirmationContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
                ViewAnimator(waitingContainer!!, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
                ViewAnimator(resultContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
            }
            // RESULTS shows the message in the primary text colour and makes the confirm button
            // visible again after an earlier ERROR pass may have hidden it.
            RESULTS -> {
                isCancelable = true
                resultMessageView!!.text = resultMessage
                resultMessageView!!.setTextColor(getColorCompat(context!!, R.color.primaryTextColor))
                ViewAnimator(confirmationContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
                ViewAnimator(waitingContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    reversed = true
                    startWithOptionalDelay()
                }
                resultConfirmButton!!.visibility = View.VISIBLE
                ViewAnimator(resultContainer!!, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
            }
            START -> {
                isCancelable = true
                // zero duration: show the confirmation step at once
                ViewAnimator(confirmationContainer!!, AnimationType.ALPHA_IN, null).apply {
                    duration = 0
                    startWithOptionalDelay()
                }
                // The waiting and result containers are also hidden at once, so a dialog reset by
                // onPause shows only the prompt.
                ViewAnimator(waitingContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    duration = 0
                    reversed = true
                    startWithOptionalDelay()
                }
                ViewAnimator(resultContainer!!, AnimationType.ALPHA_OUT, null).apply {
                    duration = 0
                    reversed = true
                    startWithOptionalDelay()
                }
            }
        }
    }

    /**
     * The listener is told to cancel only outside ERROR, and the dialog is dismissed in every
     * case.
     */
    private fun cancelProcessing() {
        if (state != ERROR) {
            listener!!.cancelProcessing(dialogKey!!)
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation, or when a key is missing, the step falls back to START and the result
        // texts to empty strings. Otherwise the saved step is cast back to ProcessingSteps.
        state = if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_STATE_SAVING_KEY")) {
            savedInstanceState.getSerializable("CURRENT_STATE_SAVING_KEY") as ProcessingSteps
        } else {
            START
        }

        resultMessage = if (savedInstanceState != null && savedInstanceState.containsKey("RESULT_MESSAGE_SAVING_KEY")) {
            savedInstanceState.getString("RESULT_MESSAGE_SAVING_KEY")
        } else {
            ""
        }

        resultValue = if (savedInstanceState != null && savedInstanceState.containsKey("RESULT_VALUE_SAVING_KEY")) {
            savedInstanceState.getString("RESULT_VALUE_SAVING_KEY")
        } else {
            ""
        }
    }

    override fun onPause() {
        super.onPause()
        // a running job is paused and the dialog goes back to its start state
        if (state == PROCESSING) {
            // Passes the same identifier argument that startProcessing sent. Because the state
            // then becomes START, a dialog with autoStart starts the job again in the next
            // onStart.
            listener!!.pauseProcessing(dialogKey!!, arguments!!.getString("ProcessingIdentifierKey"))
            state = START
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("CURRENT_STATE_SAVING_KEY", state)
        outState.putString("RESULT_MESSAGE_SAVING_KEY", resultMessage)
        outState.putString("RESULT_VALUE_SAVING_KEY", resultValue)
    }

    /**
     * Runs on each start. With autoStart and state START, whether fresh or reset by onPause,
     * processing begins without a tap. Every other case only redraws the current step.
     */
    override fun onStart() {
        super.onStart()
        if (state == START && autoStart) {
            startProcessing()
        } else {
            updateViews()
        }
    }

    /**
     * Each callback receives dialogKey as processingObject. Start and pause also receive the
     * ProcessingIdentifierKey argument, which is null when that key is absent.
     */
    interface ProcessingListener {
        fun startProcessing(processingObject: Any, identifier: String?)
        fun cancelProcessing(processingObject: Any)
        fun pauseProcessing(processingObject: Any, identifier: String?)
    }

    // For ProjectCreationRunnable and ProjectCreationRunnableAlt, posted to show a dialog's step.
    companion object {
        /** Shows [dialog]'s current step (its containers and texts). */
        @JvmStatic
        fun onRefreshViews(dialog: ProcessingDialog) = dialog.updateViews()
    }
}
