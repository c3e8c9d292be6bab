/*
 * Runs one of two steps of a capture job, chosen by the case index given at construction, against
 * a CaptureCompletableFactory passed in as untyped state. Case 0 reads the controller's current
 * capture and pairs its line path into segment start and end coordinate arrays. It then reads the
 * camera x values, clears the CaptureController2 processing flag and points it at the factory's
 * output file. Case 1 asks the controller to finish the capture for the factory's request, then
 * tells the request's listener it finished.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture;

import app.main.studio.engine.runtime.errors.NativeException;
import app.main.studio.engine.runtime.modules.configurator.capture.CaptureCompletableFactory;
import app.main.studio.engine.runtime.modules.configurator.capture.CaptureController2;
import app.main.studio.util.common.geometry.paths.PathManager;

import java.io.File;
import java.util.List;

import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.functions.Action;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureExportRunnable implements Action {
    /**
     * Both cases cast this to CaptureCompletableFactory, so any other type fails with
     * ClassCastException when run is called.
     */
    public final Object state;
    /**
     * Selects the branch in run; only 0 and 1 are handled, and any other value throws
     * NullPointerException.
     */
    public final int caseIndex;

    public CaptureExportRunnable(final int caseIndex, final Object state) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final void run() {

        switch (this.caseIndex){

            case 0:
                CaptureCompletableFactory factory = (CaptureCompletableFactory) this.state;
                BaseCapture capture = factory.module.controller.capture;

                // A missing capture is raised as NativeException, and nothing on the controller is
                // changed.
                if (capture != null) {
                    Intrinsics.b(factory.inputFile, "inputFile");
                    Intrinsics.b(((CaptureCompletableFactory) this.state).outputFile, "outputFile");
                    // A capture with no lines gives an empty list, which yields zero segments and
                    // four empty arrays.
                    final List pathPoints = capture.lines() != null ? PathManager.getPathFromString(capture.lines()) : EmptyList.INSTANCE;
                    // Consecutive points pair up into segments, and an odd trailing point is
                    // dropped: 5 points give 2 segments, from points 0-1 and 2-3.
                    int kSegmentsNum = pathPoints.size() / 2;

                    final int[] startsX = new int[kSegmentsNum];
                    final int[] endsX = new int[kSegmentsNum];
                    final int[] startsY = new int[kSegmentsNum];
                    final int[] endsY = new int[kSegmentsNum];

                    // Stopping below size - 1 keeps i + 1 in range, and i / 2 maps each pair to
                    // slot 0, 1, 2 and so on.
                    for (int i = 0; i < pathPoints.size() - 1; i += 2) {
                        final Vector2 firstPoint = (Vector2) pathPoints.get(i);
                        final Vector2 secondPoint = (Vector2) pathPoints.get(i + 1);
                        final int index = i / 2;
                        // The int cast truncates toward zero, so 3.9 becomes 3 and -1.7 becomes
                        // -1.
                        startsX[index] = (int) firstPoint.x;
                        startsY[index] = (int) firstPoint.y;
                        endsX[index] = (int) secondPoint.x;
                        endsY[index] = (int) secondPoint.y;
                    }
                    final float cameraPosition = capture.getCameraPosition().x;
                    final float cameraDirection = capture.getCameraDirection().x;
                    final float cameraUp = capture.getCameraUp().x;

                    // The module's controller must be a CaptureController2 here, or the cast
                    // throws.
                    CaptureController2 controller2 = ((CaptureController2) factory.module.controller);

                    controller2.processing = false;
                    controller2.outputFile = new File(((CaptureCompletableFactory)this.state).outputFile);

                } else {
                    throw new NativeException("Native implementation returned false");
                }

                break;
            case 1:
                ((CaptureCompletableFactory)this.state).module.controller.finishCapture(((CaptureCompletableFactory)this.state).request);
                ((CaptureCompletableFactory)this.state).request.listener.onFinished();
                break;
            default:
                throw null;
        }


    }
}
