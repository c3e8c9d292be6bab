/*
 * Concrete view that switches between a default mode and a selection mode. applyState locks the
 * orbit manipulator, toggles the floor highlight, saves or restores the camera and notifies the
 * controller and listener. It also lays out a text panel for the target. While visible, onRender
 * draws that panel and serves one framebuffer capture per needsReload request, then returns to
 * default mode. Changes in visibility are emitted on visibleFlag.
 */
package app.ui.picking;

import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.graphics.target.ModelTarget;
import app.input.ClickSettings;
import app.report.text.ReportTextPanel;
import render.pbr.shaders.CursorUtils;

/**
 * Default screen view.
 */
public class DefaultView extends AbstractView {

  /**
   * Initializes a view within the controller context.
   *
   * @param context The controller
   */
  public DefaultView(CameraInputController context) {
    super(context);
  }

  @Override
  public void onShow() {
  }

  @Override
  public void setVisible(boolean flag) {
  }

  @Override
  public void layout(int w, int h) {
  }

  @Override
  public void applyState(ViewState state) {
    // Stored first so the controller callbacks and later renders see the new state.
    this.state = state;
    CameraInputController ctx = context;

    TrackballController manip = ctx.orbitManipulator;

    if (manip != null) {
      // The camera cannot be orbited while the selection is shown.
      manip.locked = state.visible;
    }

    if (state.visible) {
      // From default to selection
      controller.enableFlooringHighlight();

      if (state.frame != null) {
        // Keeps the corners returned by saveState so leaving the selection can restore the camera.
        renderedTarget = ctx.saveState(state.frame);
      } else {
        renderedTarget = null;
      }

      controller.onSelectionStart(state);
    } else {
      // From selection to default
      controller.disableFlooringHighlight();
      // With no saved frame, restoreState receives null.
      ctx.restoreState(renderedTarget);
      controller.onSelectionEnd(state);
    }

    if (state.target != null && state.visible) {
      // The panel is created on the first target and then cleared and reused.
      if (textPanel == null) {
        textPanel = new ReportTextPanel(new ModelTarget.FontSpec());
      } else {
        textPanel.clear();
      }
      textPanel.layoutLines(state.target);
    }

    if (listener != null) {
      listener.onVisibilityChanged(state.visible);
    }
  }

  @Override
  public void onRender() {
    if (state.visible) {
      if (textPanel != null) {
        try {
          // Shapes are drawn before sprites so the text lands on top of its background, and a
          // GdxRuntimeException only skips the panel for this frame.
          this.renderer.beginShapes();
          textPanel.drawBackground(this.renderer);
          this.renderer.endShapes();
          this.renderer.beginSprites();
          textPanel.drawText(this.renderer);
          this.renderer.endSprites();
        } catch (GdxRuntimeException ex) {
          ex.printStackTrace();
        }
      }

      if (this.needsReload) {
        ClickSettings settings = (ClickSettings) CursorUtils.getClickSettings();
        this.pixmapHolder.emit(com.badlogic.gdx.graphics.Pixmap.createFromFrameBuffer(0, 0, (int) settings.getWidth(), (int) settings.getHeight()));
        // Cleared before reapplying, so each request captures once.
        this.needsReload = false;

        // Ditch the state
        this.state.visible = false;
        // Runs the exit branch in this same frame, so the check below emits false.
        applyState(this.state);
      }
    }

    boolean hasChanged = lastVisible != state.visible;
    if (hasChanged) {
      visibleFlag.emit(state.visible);
      lastVisible = state.visible;
    }
  }

  @Override
  public void onDestroy() {
  }
}
