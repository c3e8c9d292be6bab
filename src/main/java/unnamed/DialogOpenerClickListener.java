/*
 * Opens one of three confirmation dialogs for a SettingsController owner, chosen by the case
 * index. Each case builds the dialog through ConfirmationDialog.Companion.create, with title,
 * message and confirm-button texts built from string resources and the controller. It sets the
 * matching controller listener as the positive action and shows the dialog in the host activity's
 * support fragment manager under a tag from SettingsController.DialogTag. Index 0 is the catalog
 * update, 1 the catalog change and 2 the download-all; any other index throws
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.internal.measurement.zzds;
import com.talrerel.quadenix.android.optimumvariance.R;

import app.dialogs.ConfirmationDialog;
import app.cart.controller.SettingsController;

public final class DialogOpenerClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public DialogOpenerClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                ConfirmationDialog updateDialog = ConfirmationDialog.Companion.create(
                        false,
                        zzds.c0((SettingsController) this.owner, R.string.update_catalog),
                        zzds.c0((SettingsController) this.owner, R.string.sentence_update_data),
                        zzds.c0((SettingsController) this.owner, R.string.synchronize),
                        null
                );
                updateDialog.setPositiveListener(((SettingsController) this.owner).updateListener);
                // The tag comes from DialogTag.UPDATE for this controller, so each dialog kind is
                // shown under its own tag.
                updateDialog.show(((SettingsController) this.owner).hostActivity().getSupportFragmentManager(), SettingsController.DialogTag.UPDATE.tag((SettingsController) this.owner));

                break;
            case 1:
                // Unlike the other two cases, the first argument is true here, and the same
                // catalog_change text serves as both title and button label.
                ConfirmationDialog logoutDialog = ConfirmationDialog.Companion.create(
                        true,
                        zzds.c0((SettingsController) this.owner, R.string.catalog_change),
                        zzds.c0((SettingsController) this.owner, R.string.sentence_lost_data),
                        zzds.c0((SettingsController) this.owner, R.string.catalog_change),
                        null
                );
                logoutDialog.setPositiveListener(((SettingsController) this.owner).logoutListener);
                logoutDialog.show(((SettingsController) this.owner).hostActivity().getSupportFragmentManager(), SettingsController.DialogTag.LOGOUT.tag((SettingsController) this.owner));

                break;
            case 2:
                ConfirmationDialog downloadDialog = ConfirmationDialog.Companion.create(
                        false,
                        zzds.c0((SettingsController) this.owner, R.string.download_all),
                        zzds.c0((SettingsController) this.owner, R.string.sentence_tips_offline_mode),
                        zzds.c0((SettingsController) this.owner, R.string.download),
                        null
                );

                // The positive listener is set before show, so it is in place once the dialog
                // appears; hostActivity() must supply the fragment manager that shows it.
                downloadDialog.setPositiveListener(((SettingsController) this.owner).downloadAllListener);
                downloadDialog.show(((SettingsController) this.owner).hostActivity().getSupportFragmentManager(), SettingsController.DialogTag.DOWNLOAD_ALL.tag((SettingsController) this.owner));

                break;
            default:
                throw null;
        }
    }
}
