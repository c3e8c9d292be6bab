/*
 * Handles a tap on a file-picker row checkbox: flips the checkbox, sets the item's marked flag,
 * and updates the static SelectedItems store keyed by path. It reaches the item and adapter by
 * casting the checkbox's listener to FileItemAdapter.ItemCheckListener. It reaches the dialog by
 * casting the adapter's checkedListener to PickerDialog.SelectionNotifier. It then enables or dims
 * the dialog's select button and shows the selection count.
 */
package app.filepicker.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.github.angads25.filepicker.widget.MaterialCheckbox;

import app.filepicker.ColorIds;
import app.filepicker.StringIds;
import app.filepicker.control.adapter.FileItemAdapter;
import app.filepicker.model.FileItem;
import app.filepicker.model.SelectedItems;
import app.filepicker.view.PickerDialog;

public class CheckboxClickListener implements View.OnClickListener{

    public final MaterialCheckbox checkbox;

    public CheckboxClickListener(MaterialCheckbox _checkBox){
        checkbox = _checkBox;
    }

    @Override
    public void onClick(View v) {
        checkbox.setChecked(!checkbox.j);
        CheckboxListener listener = checkbox.k;
        boolean checked = checkbox.j;
        // Any other CheckboxListener implementation throws ClassCastException here.
        FileItemAdapter.ItemCheckListener itemListener = (FileItemAdapter.ItemCheckListener) listener;
        FileItem item = itemListener.item;
        item.marked = checked;
        if (checked) {
            // Mode 1 keeps several entries; any other mode goes through selectSingle.
            if (itemListener.adapter.properties.selectionMode == 1) {
                SelectedItems.items.put(item.path, item);
            } else {
                SelectedItems.selectSingle(item);
            }
        } else {
            SelectedItems.items.remove(item.path);
        }
        PickerDialog.SelectionNotifier notifier = (PickerDialog.SelectionNotifier) itemListener.adapter.checkedListener;
        PickerDialog dialog = notifier.dialog;
        String label = dialog.buttonLabel;
        // The label is loaded once and cached; the count is added only to a copy below, so
        // buttonLabel never accumulates suffixes.
        dialog.buttonLabel = label == null ? dialog.context.getResources().getString(StringIds.choose_button_label) : label;
        int count = SelectedItems.count();
        if (count == 0) {
            dialog.selectButton.setEnabled(false);
            // Dimming keeps the accent's RGB and sets alpha 128, e.g. 0xFF3F51B5 becomes
            // 0x803F51B5.
            int color;
            // The theme-aware getColor overload exists from API 23 on.
            if (Build.VERSION.SDK_INT >= 23) {
                color = dialog.context.getResources().getColor(ColorIds.colorAccent, dialog.context.getTheme());
            } else {
                color = dialog.context.getResources().getColor(ColorIds.colorAccent);
            }
            // Half-transparent accent colour while nothing is selected.
            dialog.selectButton.setTextColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
            dialog.selectButton.setText(dialog.buttonLabel);
        } else {
            dialog.selectButton.setEnabled(true);
            int color = Build.VERSION.SDK_INT >= 23
                    ? dialog.context.getResources().getColor(ColorIds.colorAccent, dialog.context.getTheme())
                    : dialog.context.getResources().getColor(ColorIds.colorAccent);
            dialog.selectButton.setTextColor(color);
            // E.g. label "Select" with 3 items gives "Select (3) ", trailing space included.
            String text = dialog.buttonLabel + " (" + count + ") ";
            dialog.selectButton.setText(text);
        }
        // In mode 0 all rows are redrawn so the other rows show the change made by selectSingle.
        if (dialog.properties.selectionMode == 0) {
            dialog.adapter.notifyDataSetChanged();
        }
    }
}
