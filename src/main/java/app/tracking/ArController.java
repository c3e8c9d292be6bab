/*
 * Keeps the point cloud switch in one ValueSubject; setPointCloudEnabled maps a boolean onto it
 * and observePointCloudState hands out that same subject as an Observable.
 */
package app.tracking;

import app.subject.Observable;
import app.subject.ValueSubject;

/**
 * Switches the AR point cloud on and off and lets trackers observe its state.
 */
public class ArController {

  /**
   * Whether the point cloud of the scan is drawn.
   */
  public enum PointCloudState {
    PT_CLOUD_DISABLE,
    PT_CLOUD_ENABLE
  }

  /**
   * Starts disabled; a new observer gets the current state at once.
   */
  public final ValueSubject<PointCloudState> pointCloudState = new ValueSubject<>(PointCloudState.PT_CLOUD_DISABLE);

  /**
   * Emits only on change, so observers see each switch once.
   */
  public void setPointCloudEnabled(final boolean enabled) {
    // Example: with the state already PT_CLOUD_ENABLE, enabled true yields the same constant, so
    // nothing is emitted.
    final PointCloudState state = enabled ? PointCloudState.PT_CLOUD_ENABLE : PointCloudState.PT_CLOUD_DISABLE;
    if (pointCloudState.value != state) {
      pointCloudState.setValue(state);
    }
  }

  public Observable<PointCloudState> observePointCloudState() {
    return pointCloudState;
  }
}
