/*
 * Handles the minus and plus buttons of a SliderRow. Index 0 lowers value by scale but not below
 * offset, and index 1 raises it by scale but not above step. Either way the row's changeListener
 * then gets the row and the new value. Any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.ui.rows.SliderRow;

public final class SteppedValueClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public SteppedValueClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                double offset = ((SliderRow) this.owner).offset;
                SliderRow row = (SliderRow) this.owner;
                double scale = row.scale;
                // Clamps at offset: value 0.3, scale 0.5 and offset 0 give max(0, -0.2) = 0.
                row.value = Math.max(offset, row.value - scale);
                row = (SliderRow) this.owner;
                // The listener is called even when the clamp left the value unchanged.
                row.changeListener.invoke(row, row.value);
                break;
            case 1:
                double step = ((SliderRow) this.owner).step;
                SliderRow row1 = (SliderRow) this.owner;
                double scale1 = row1.scale;
                // Here step is the upper bound: value 9.5, scale 1 and step 10 give min(10, 10.5)
                // = 10.
                row1.value = Math.min(step, row1.value + scale1);
                row1 = (SliderRow) this.owner;
                row1.changeListener.invoke(row1, row1.value);
                break;
            default:
                throw null;
        }
    }
}
