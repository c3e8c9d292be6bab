/*
 * Abstract base for a screen view driven by the ScreenLifecycle callbacks. The current ViewState
 * holds the target, camera frame, visibility and measure style, and subclasses apply it through
 * applyState. Captured pixmaps and visibility changes are published through the two Subject
 * fields. onHide and onResume set or clear the global RenderSettings.debugPass flag.
 * disposeResources releases the overlay batches, the pixmap subject and the text panel fonts.
 */
package app.ui.picking;

import com.badlogic.gdx.graphics.Pixmap;

import app.animation.tween.BoxCorners;
import app.animation.tween.CameraInputController;
import app.animation.tween.CameraController.CameraSettings;
import app.engine.scene.view.gdx.overlay.PickingHost;
import app.graphics.batch.Batch;
import app.quadenix.room.layout.ScreenLifecycle;
import app.quadenix.room.layout.ViewerEngine;
import app.render.renderer.FontAsset;
import app.render.renderer.OverlayRenderer;
import app.render.scene.RenderSettings;
import app.report.text.ReportTextPanel;
import app.scene.measure.MeasureStyle;
import app.subject.Subject;

public abstract class AbstractView implements ScreenLifecycle {

  public static class ViewState {
    public Descriptions target;
    public boolean hasSelection;
    public CameraSettings frame;
    public boolean visible;
    public MeasureStyle layout;

    /**
     * The save and enable parameters fill frame and visible. A null layout sets hasSelection to
     * false and is replaced by MeasureStyle.plainStyle, so layout is never null after
     * construction.
     */
    public ViewState(Descriptions target, CameraSettings save, boolean enable,
                     MeasureStyle layout) {
      this.target = target;
      this.frame = save;
      this.hasSelection = layout != null;
      this.visible = enable;
      this.layout = layout != null ? layout : MeasureStyle.plainStyle;
    }
  }

  public Subject<Pixmap> pixmapHolder;

  public final Subject<Boolean> visibleFlag;

  public BoxCorners renderedTarget;
  public ViewState state;
  /**
   * When set, a visible DefaultView copies the framebuffer into pixmapHolder on its next render.
   */
  public boolean needsReload;
  /**
   * Last visibility published on visibleFlag, used to emit only on change.
   */
  public boolean lastVisible;
  public ViewerEngine controller;
  /** The engine's picking widget, or null when the host gave it no listener. */
  public PickingHost pickingOverlay;

  public ReportTextPanel textPanel;
  public ViewListener listener;

  public Batch renderer;
  public final CameraInputController context;

  /**
   * Constructs a view within a controller context.
   *
   * @param context The controller space
   */
  public AbstractView(CameraInputController context) {
    this.context = context;
    this.pixmapHolder = new Subject<>();
    this.visibleFlag = new Subject<>();
    this.renderer = new OverlayRenderer();
    // The starting state has no target or frame and is hidden, which matches lastVisible, so
    // nothing is emitted until a state becomes visible.
    this.state = new ViewState(null, null, false, null);
    this.lastVisible = false;
  }

  @Override
  public void init() {

  }

  @Override
  public void onHide() {
    // Hiding leaves debugPass equal to the current visibility, and onResume resets it to false.
    RenderSettings.debugPass = state.visible;
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {
    RenderSettings.debugPass = false;
  }

  public void disposeResources() {
    if (renderer != null) {
      // The cast requires renderer to be an OverlayRenderer, as the constructor sets it; any other
      // Batch throws ClassCastException.
      OverlayRenderer prev = (OverlayRenderer) renderer;
      prev.shapeRenderer.dispose();
      prev.spriteBatch.dispose();
    }

    if (pixmapHolder != null) {
      pixmapHolder.dispose();
    }

    // All four panel fonts must be FontAsset instances for these casts.
    if (textPanel != null) {
      ((FontAsset) textPanel.titleFont).bitmapFont.dispose();
      ((FontAsset) textPanel.subtitleFont).bitmapFont.dispose();
      ((FontAsset) textPanel.descriptionFont).bitmapFont.dispose();
      ((FontAsset) textPanel.detailsFont).bitmapFont.dispose();
    }

    // Clearing the fields makes a repeated call skip every dispose branch.
    renderer = null;
    pixmapHolder = null;
    textPanel = null;
  }

  @Override
  public void onUpdate() {

  }

  @Override
  public void onRender() {

  }

  @Override
  public void resize(int w, int h) {

  }

  public abstract void layout(int w, int h);

  public abstract void applyState(ViewState state);
}
