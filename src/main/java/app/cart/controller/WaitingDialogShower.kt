/*
 * Builds and shows the waiting, info, confirmation or rating dialog that matches a DialogType, or
 * posts the AR loading overlay instead. It reads the overlay helper and the activity from
 * MainScreenFragment, so the screen must be bound and its overlay attached; otherwise nothing is
 * shown. Each type chooses its texts, cancelability and positive listener, and the optional
 * Callback is then wrapped into cancel handling. Every dialog is shown under the tag
 * WaitingDialogTag plus the type name, which is the tag WaitingDialogDismisser looks up.
 */
package app.cart.controller

import app.configurator.model.DialogManager.DialogType
import app.dialogs.BaseAlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.dialogs.InfoDialog
import app.dialogs.RatingDialog
import app.dialogs.WaitingDialog
import unnamed.DialogConfirmListener
import com.google.android.gms.internal.measurement.zzds.a0 as getString
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.core.utils.callbacks.Callback
import app.visualization.ar.ArLoadingBinder as ArOverlayRunnable
import com.talrerel.quadenix.android.optimumvariance.R

internal class WaitingDialogShower(
    private val screen: MainScreenFragment,
    private val dialogType: DialogType,
    private val listener: Callback?

) : () -> Unit {
    override fun invoke() {
        val controller = screen.overlayState
        // baseActivity must be set, meaning the screen is bound; otherwise the !! throws.
        val context = screen.baseActivity!!
        val fragmentManager = context.supportFragmentManager
        var validDialogType = dialogType
        var listenerToUse = listener

        // If the overlay is not attached, the whole call does nothing, even for plain dialogs that
        // never touch the overlay.
        if (controller.attached) {
            // This is the same downgrade the dismisser applies: when IS_AR_CORE_AVAILABLE is true,
            // LOADING_WITH_AR_HELP is shown as the plain LOADING dialog under tag
            // WaitingDialogTagLOADING.
            if (validDialogType == DialogType.LOADING_WITH_AR_HELP && AppParameters.instance.getBoolean(
                    context, "IS_AR_CORE_AVAILABLE"
                )
            ) {
                validDialogType = DialogType.LOADING
            }
            if (validDialogType == DialogType.LOADING_WITH_AR_HELP) {
                // The AR path shows no fragment and never uses listener; container must be
                // non-null, or the !! throws.
                controller.overlayLayout.container!!.post(
                    ArOverlayRunnable(
                        controller,
                        context
                    )
                )
            } else {
                // By default a dialog is not cancelable and gets no cancel wrapper; only the info
                // and confirmation branches change this, and RATING restates the defaults.
                var cancelable = false
                var dialog: BaseAlertDialogFragment
                var hasCancelButton = false


                // Any type without a branch throws IllegalArgumentException before anything is
                // shown.
                when (validDialogType) {
                    // This is an info dialog with an OK button; its positive listener is attached
                    // only if the factory returned an InfoDialog.
                    DialogType.MAXIMUM_CONFIG_REACHED -> {
                        val titleText = getString(context, R.string.warning)
                        val sentence = getString(context, R.string.sentence_furniture_limit)
                        val textPositiveButton = getString(context, android.R.string.ok)

                        dialog = InfoDialog.createInfoDialog(
                            titleText,
                            sentence,
                            textPositiveButton
                        )
                        cancelable = true
                        hasCancelButton = true
                        (dialog as? InfoDialog)?.positiveListener =
                            DialogConfirmListener.FIRST_INSTANCE as (android.content.DialogInterface, Int) -> Unit
                    }
                    // LOADING, PROCESSING, SAVING, SCREENSHOT, CAPTURE and WHITE_PAGE_PHOTO all
                    // pass false as the third argument, while PROCESSING_CANCELABLE passes true;
                    // isCancelable still ends up false for all of them.
                    DialogType.LOADING -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.loading),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    DialogType.PROCESSING_CANCELABLE -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.processing),
                            getString(context, R.string.please_wait),
                            true
                        )
                    }
                    DialogType.PROCESSING -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.processing),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    // Both project branches build the same confirmation layout and differ only in
                    // the sentence and in the boolean given to ProjectDialogListener: false here,
                    // true for PROJECT_NEEDS_SAVING.
                    DialogType.PROJECT_NEEDS_CREATION -> {
                        dialog = ConfirmationDialog.create(
                            false,
                            getString(context, R.string.project),
                            getString(context, R.string.sentence_project_needs_creation),
                            getString(context, R.string.save),
                            getString(context, R.string.close)
                        )

                        dialog.positiveListener =
                            ProjectDialogListener(
                                context, false
                            )
                        cancelable = true
                        hasCancelButton = true
                    }
                    DialogType.PROJECT_NEEDS_SAVING -> {
                        dialog = ConfirmationDialog.create(
                            false,
                            getString(context, R.string.project),
                            getString(context, R.string.sentence_project_needs_saving),
                            getString(context, R.string.save),
                            getString(context, R.string.close)
                        )

                        dialog.positiveListener =
                            ProjectDialogListener(
                                context, true
                            )
                        cancelable = true
                        hasCancelButton = true
                    }
                    // Built like MAXIMUM_CONFIG_REACHED, but with project texts and
                    // SECOND_INSTANCE as the positive listener.
                    DialogType.PROJECT_SAVED -> {
                        val titleText = getString(context, R.string.project)
                        val sentence = getString(context, R.string.sentence_success_saved)
                        val textPositiveButton = getString(context, android.R.string.ok)

                        dialog = InfoDialog.createInfoDialog(
                            titleText,
                            sentence,
                            textPositiveButton
                        )
                        hasCancelButton = true
                        cancelable = true
                        (dialog as? InfoDialog)?.positiveListener =
                            DialogConfirmListener.SECOND_INSTANCE as (android.content.DialogInterface, Int) -> Unit
                    }
                    DialogType.SAVING -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.saving),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    // Price details is the only info dialog that gets no positive listener.
                    DialogType.PRICE_DETAILS -> {
                        val titleText = getString(context, R.string.price)
                        val sentence = getString(context, R.string.sentence_price_info)
                        val textPositiveButton = getString(context, android.R.string.ok)

                        dialog = InfoDialog.createInfoDialog(
                            titleText,
                            sentence,
                            textPositiveButton
                        )
                        hasCancelButton = true
                        cancelable = true
                    }
                    // RatingDialog is created directly, with no texts passed in.
                    DialogType.RATING -> {
                        dialog = RatingDialog()
                        cancelable = false
                        hasCancelButton = false
                    }
                    DialogType.SCREENSHOT -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.screen_shot),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    DialogType.CAPTURE -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.saving_picture),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    DialogType.WHITE_PAGE_PHOTO -> {
                        dialog = WaitingDialog.newInstance(
                            getString(context, R.string.saving_picture),
                            getString(context, R.string.please_wait),
                            false
                        )
                    }
                    else -> throw IllegalArgumentException("Unsupported dialog type : $validDialogType")
                }
                dialog.isCancelable = cancelable
                // For types with hasCancelButton, listenerToUse is wrapped in DialogCancelListener
                // even when listener is null, so these dialogs always receive a cancel listener.
                if (hasCancelButton) {
                    listenerToUse = DialogCancelListener(listenerToUse)
                }
                // Waiting dialogs get a cancel listener only when a Callback was supplied; for
                // example, LOADING with a null listener gets none.
                if (listenerToUse != null) {
                    dialog.cancelListener = DialogDismissListener(listenerToUse)
                }
                // For example, PROJECT_SAVED is shown under the tag WaitingDialogTagPROJECT_SAVED.
                dialog.show(
                    fragmentManager,
                    "WaitingDialogTag" + validDialogType.name
                )
                // Running the show transaction at once lets a dismisser that runs right after find
                // the fragment by its tag.
                fragmentManager.executePendingTransactions()
            }
        }

    }

}
