/*
 * A dialog fragment builds an AlertDialog from strings and flags that onCreate reads out of its
 * arguments bundle, then wires its buttons in a show listener. Each click first passes a gate
 * (canConfirm, allowNeutralClick or allowNegativeClick), then reports its button id to
 * positiveListener and dismisses. clickListener wraps positiveListener to mark that a button
 * closed the dialog, and onDismiss reads that mark to decide whether dismissListener is told. The
 * window starts not focusable and is made focusable once shown.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talrerel.quadenix.android.optimumvariance.R
import app.lib.core.shared.logic.tasks.Subscriptions

abstract class BaseAlertDialogFragment : DialogFragment() {
    /**
     * Cleared in onStop, so anything added here lives only until the fragment next stops.
     */
    val subscriptions = Subscriptions()

    private object NoOpCallback : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {}
    }

    /**
     * Gate for the negative button in the show listener; false keeps the dialog open and
     * unreported.
     */
    fun allowNegativeClick(): Boolean {
        return true
    }
    fun allowNeutralClick(): Boolean {
        return true
    }

    var title: String? = null
    var message: String? = null
    var positiveText: String? = null
    var neutralText: String? = null
    var negativeText: String? = null
    var isDestructive: Boolean = false

    var positiveListener: ((DialogInterface, Int) -> Unit)? = null
    var cancelListener: ((DialogInterface) -> Unit)? = null

    open fun clearListeners() {
        positiveListener = null
        cancelListener = null
    }

    /**
     * Read only when positiveText is set, since this class adds no buttons without a positive
     * text.
     */
    var showCancelButton = true

    /**
     * Allows sub-classes to configure the builder before creation.
     */
    open fun configureBuilder(builder: AlertDialog.Builder) {}

    /**
     * Gate for the positive button: when false, the click is swallowed and the dialog stays open.
     */
    open fun canConfirm(): Boolean {
        return true
    }

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments.
     */
    val dialogKey: Any?
        get() = requireArguments().getSerializable("DialogKey")

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The stored cancel listener is invoked here, falling back to a no-op when none is set.
        (cancelListener ?: NoOpCallback).invoke(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments override the property defaults. With no arguments at all, title and message
        // stay null, showCancelButton stays true and negativeText becomes the platform Cancel
        // string.
        arguments?.let { args ->
            isDestructive = args.getBoolean("DestructiveModeKey", false)
            showCancelButton = args.getBoolean("CancelButtonKey", true)

            title = args.getString("TitleKey")
            message = args.getString("MessageKey")
            positiveText = args.getString("PositiveTextKey")
            negativeText = args.getString("NegativeTextKey", getString(android.R.string.cancel))
            neutralText = args.getString("NeutralTextKey")
        } ?: run {
            negativeText = getString(android.R.string.cancel)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Destructive mode swaps in a dedicated dialog theme; otherwise the activity's default
        // theme applies.
        val builder = if (isDestructive) {
            AlertDialog
                    .Builder(requireActivity(), R.style.TalrerelDestructiveDialog)
        } else {
            AlertDialog
                    .Builder(requireActivity())
        }

        builder.setTitle(title)
        builder.setMessage(message)

        // Negative and neutral buttons are added only alongside a positive one. Their listeners
        // are null here because the real handlers are set in the show listener.
        positiveText?.let { positive ->
            builder.setPositiveButton(positive, null)

            if (showCancelButton) {
                builder.setNegativeButton(negativeText, null)
            }

            neutralText?.let { neutral ->
                builder.setNeutralButton(neutral, null)
            }
        }

        // Runs after the default buttons are set, so a subclass can replace them or add content.
        configureBuilder(builder)

        val alertDialog = builder.create()

        // The window is created not focusable and takes the activity's system UI flags before it
        // shows; the show listener clears the flag again.
        alertDialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        alertDialog.window!!.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility

        alertDialog.setOnShowListener { di ->
            dialog?.window?.let { window ->
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                val windowManager =
                        requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // updateViewLayout throws for a view that is not attached, so the update only runs
                // once the decor view is attached.
                if (window.decorView.isAttachedToWindow) {
                    windowManager.updateViewLayout(window.decorView, window.attributes)
                }
            }

            // Replacing the click listener stops AlertDialog from dismissing on its own. Each
            // handler dismisses only after its gate passes, and all three report to
            // positiveListener with their own button id.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                if (canConfirm()) {
                    positiveListener?.invoke(di, AlertDialog.BUTTON_POSITIVE)
                    dismiss()
                }
            }

            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                if (allowNeutralClick()) {
                    positiveListener?.invoke(di, AlertDialog.BUTTON_NEUTRAL)
                    dismiss()
                }
            }

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                if (allowNegativeClick()) {
                    positiveListener?.invoke(di, AlertDialog.BUTTON_NEGATIVE)
                    dismiss()
                }
            }
        }

        return alertDialog
    }

    override fun onStop() {
        super.onStop()
        subscriptions.clear()
    }

    // For SenderController.
    /** [positiveListener] under the sender's name: told of every button click with its id. */
    var clickListener: ((DialogInterface, Int) -> Unit)? = null
        set(value) {
            // Setting null still installs a wrapper, so buttonUsed is still marked on each click.
            field = value
            // A button closes the dialog too: noted, so that closing is not taken as a dismissal.
            positiveListener = { dialog, which ->
                buttonUsed = true
                value?.invoke(dialog, which)
            }
        }

    /** Told when the user dismisses the dialog without its buttons (back, or a tap outside). */
    var dismissListener: ((DialogInterface) -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closed by a button, the click listener already had it; otherwise it was dismissed.
        if (!buttonUsed) dismissListener?.invoke(dialog)
        // Reset so that the next dismissal is judged on its own.
        buttonUsed = false
    }

    private var buttonUsed = false

    /** The key the dialog was made with ([dialogKey]): which process asked for it. */
    fun processKey(): Any? = dialogKey

    /** Dismisses the dialog, even after its activity saved its state. */
    fun dismissSafely() {
        // Does nothing when the fragment is not attached to an activity.
        if (isAdded) dismissAllowingStateLoss()
    }
}
