/*
 * Handles a source-choice dialog: it reports the chosen picker source to a SourceListener and then
 * dismisses the AlertDialog. Index 0 selects CAMERA, 1 selects GALLERY, and any other index throws
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.picker.image.listeners.SourceListener;
import app.media.picker.image.sources.PickerSource;

public final class DialogOptionListener implements View.OnClickListener {
    public final Object picker;
    public final Object dialog;
    public final int caseIndex;

    public DialogOptionListener(final int caseIndex, final  Object picker, final Object dialog) {
        this.caseIndex = caseIndex;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            // The source is reported before dismissal, so the listener runs while the dialog is
            // still showing.
            case 0:
                ((SourceListener) this.picker).onSourceSelected(PickerSource.CAMERA);

                ((AlertDialog) this.dialog).dismiss();
                break;
            case 1:
                ((SourceListener) this.picker).onSourceSelected(PickerSource.GALLERY);
                ((AlertDialog) this.dialog).dismiss();
                break;
            default:
                throw null;
        }
    }
}
