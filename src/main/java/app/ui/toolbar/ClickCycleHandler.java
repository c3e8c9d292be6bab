/*
 * Handles a click ticket by finding the first intersected hint arrow and moving its measure
 * overlay to the next mode, returning whether the click was consumed.
 */
package app.ui.toolbar;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import app.scene.measure.MeasureOverlay;
import app.ui.selection.InteractionHandlers;
import app.scene.measure.HintArrow;

public class ClickCycleHandler extends InteractionHandlers.Handler2 {
  @Override
  public boolean handle(Referencer.Ticket ticket) {

    for (BasicObj basicObj : ticket.intersectedSimpleObj()) {
      if (basicObj instanceof HintArrow) {
        final HintArrow marker = (HintArrow) basicObj;
        final MeasureOverlay meas = marker.measure;
        //Cycle through measure modes
        meas.mode = meas.mode.next();
        meas.hintArrow.setMode(meas.mode);
        // Values are refreshed only when the overlay has a target; the arrow's mode is updated
        // either way.
        if (meas.target != null) {
          meas.refreshValues();
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void dispose() {

  }
}
