/*
 * Wires the room controller, touch and camera input, flooring listener, POI controller and
 * contextual visibility together, then drives them from render-mode callbacks, per-frame updates
 * and object events. The constructor builds and cross-links the owned systems and registers five
 * pick listeners, which later get every hover, add, remove, child-change and POI-load
 * notification. init must run before input is handled: it creates the popup handler, tool panels
 * and picking overlay, and it appends processors to the shared input multiplexer. poiController is
 * never assigned in this class but is read unguarded in several methods, so it must be set from
 * outside first.
 */
package app.quadenix.room.layout;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import engine.collections.InnerArray;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.pass.highlight.HighlightRenderer;
import app.render.pass.highlight.HighlightRenderer.HighlightNode;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.engine.ecs.core.errors.args.EngineArgumentException;
import app.tracking.AppTarget;
import app.engine.scene.tracking.ArPlatform;
import app.tracking.UpdateListener;
import app.tracking.Tracking;
import app.tracking.TrackingSource;
import app.animation.tween.CameraFraming;
import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import app.animation.tween.CameraController.SmoothingLevel;
import app.engine.scene.view.gdx.debug.FurnitureAdapter;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.ui.render.RenderController;
import app.ui.render.RenderController.RenderMode;
import app.ui.render.RenderModeListener;
import app.poi.controller.PoiController;
import app.poi.controller.UiSettings;
import app.engine.scene.view.gdx.engine.visibility.ContextualVisibility;
import app.ui.lineeditor.LineEditor;
import app.engine.scene.view.gdx.flooring.crop.CropConfig;
import app.engine.scene.view.gdx.flooring.loading.FlooringLoader;
import app.render.ServiceLocator;
import app.report.Listener;
import app.engine.scene.view.gdx.graphics.shadow.ShadowRenderer;
import app.engine.scene.view.gdx.graphics.shadow.TextureHolder;
import app.engine.scene.view.gdx.input.SceneInput;
import app.engine.scene.view.gdx.input.SceneSettings;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.engine.scene.view.gdx.objects.OverlayObject;
import app.engine.scene.view.gdx.objects.OverlayObject.CategoryReference;
import app.cupboard.ComposedFurniture;
import app.ui.picking.AbstractView;
import app.ui.picking.AbstractView.ViewState;
import app.ui.picking.GeometryUtils;
import app.engine.scene.view.gdx.overlay.MaskObject;
import app.engine.scene.view.gdx.overlay.PickingHost;
import app.ui.picking.TouchInputHandler;
import app.engine.scene.view.gdx.panels.ArProvider;
import app.engine.scene.view.gdx.panels.SceneformProvider;
import app.engine.scene.view.gdx.panels.TrackingProvider;
import app.flooring.scene.listener.AbstractFlooringListener;
import app.flooring.scene.listener.FlooringController;
import app.flooring.scene.listener.NoOpFlooringListener;
import app.ui.input.TouchController;
import app.engine.scene.view.gdx.world.impl.SceneWorld;

import java.util.Collections;
import java.util.Map;

/**
 * Core engine that owns and orchestrates all scene systems (AR and non-AR).
 */
public class ViewerEngine implements ScreenLifecycle, RenderModeListener, Disposable {
  // region Deps

  public SceneInput sceneInput;

  /**
   * Holds the current {@link RenderMode}.
   */
  public final RenderController renderModeHolder;

  /**
   * Current plane handler type, see {@link #setPlaneHandlerType(AppTarget)}.
   */
  public AppTarget planeHandlerType;

  /**
   * Camera provider. Its world is cast to SceneWorld in init, and it is passed to the placement
   * and active-tool updates on every frame.
   */
  public final CameraProvider arConfig;

  /**
   * Created in the constructor and nulled by dispose. Its dirty and suppressed flags decide when
   * dragging is suppressed or resumed.
   */
  public TouchController touchController;

  /**
   * Not created here. onModeLeft, the highlight methods and selectObject dereference it without a
   * null check.
   */
  public PoiController poiController;

  /**
   * Listener created for the current {@link #planeHandlerType}.
   */
  public AbstractFlooringListener flooringListener;

  /**
   * Shared multiplexer that init appends processors to. Insertion order sets dispatch order.
   */
  public final InputMultiplexer inputMultiplexer;

  /**
   * Scene to control.
   */
  public RoomController sceneContext;
  /**
   * Filled with five entries in the constructor and cleared in dispose. Each notify method walks
   * them in insertion order.
   */
  public final Array<PickListener> listeners;
  public final TextureHolder textureHolder;
  public final CropConfig cropConfig;
  /**
   * When null, init creates no PickingHost and objectRegistry.pickingOverlay ends up null.
   */
  public final PickingHost.Listener renderModeListener;
  /**
   * Not assigned in this class. When it is set, resize rebuilds its frame buffer and dispose
   * disposes it.
   */
  public ShadowRenderer shadowRenderer;
  public final SceneSettings sceneSettings;


  /**
   * {@link AbstractView} notified by this engine.
   */
  public final AbstractView objectRegistry;
  // endregion

  public boolean arModeActive;
  /**
   * Camera framing built from the world and the room controller. The same instance becomes
   * sceneHolder.framing and feeds SceneInput.
   */
  public CameraFraming objectLoader;
  /**
   * Copied onto the orbit animator's smoothing each time viewer mode is entered in onModeLeft.
   */
  public SmoothingLevel cameraState;
  /**
   * Created in init only when debug flag bit 2 is set.
   */
  public MaskObject maskObject;
  public OverlayObject overlayObject;
  /**
   * Null when no render-mode listener was given.
   */
  public PickingHost pickingOverlay;
  public final CameraInputController sceneHolder;

  /**
   * Created in init; null before that.
   */
  public TouchInputHandler popupHandler;
  /**
   * Null until setCropMask. While set, hovered floorings get the crop effect instead of a crop
   * mask.
   */
  public Representation3D cropMaskComponent;
  public final Array<Listener> contextualObjects =
      new Array<>();
  public final ContextualVisibility contextualVisibility;
  public final FlooringLoader flooringLoader;
  public final LineEditor flooringConfig;
  public boolean viewerMode;

  // Set when the render mode changes, cleared once the new mode has been applied.
  public boolean flushed;
  /**
   * Static toggles shared by every instance of this engine.
   */
  public static boolean magnetismEnabled;
  public static boolean alignBehindEnabled;
  public static boolean furnitureAdjustmentEnabled;
  public static TrackballController.Quality defaultQuality = TrackballController.Quality.MEDIUM;
  public final CategoryReference uiListener;

  /**
   * Construction order matters: sceneContext must exist before the framing and touch controller
   * that take it. contextualVisibility must exist before setPlaneHandlerType, which writes its
   * flooringListener.
   */
  public ViewerEngine(
      final CameraProvider cameraProvider,
      final InputMultiplexer inputMultiplexer,
      final CameraInputController cameraInputController,
      final TrackingSource trackingSource,
      final RenderController renderModeHolder,
      final PickingHost.Listener renderModeListener,
      final CategoryReference uiListener,
      final AbstractView view,
      final LineEditor flooringConfig,
      FlooringLoader flooringLoader,
      final CropConfig cropConfig,
      final SceneSettings sceneSettings,
      final TextureHolder textureHolder,
      final boolean viewerMode) {
    // Dependencies
    this.renderModeListener = renderModeListener;
    this.arConfig = cameraProvider;
    this.renderModeHolder = renderModeHolder;
    this.sceneHolder = cameraInputController;
    this.uiListener = uiListener;
    this.viewerMode = viewerMode;

    // Init
    this.inputMultiplexer = inputMultiplexer;
    // The room controller receives the same camera input controller that is stored as sceneHolder.
    this.sceneContext = new RoomController(cameraInputController);
    this.objectLoader = new CameraFraming(arConfig.world, sceneContext);
    this.sceneHolder.framing = this.objectLoader;
    this.objectRegistry = view;
    // Back-reference so the view can call into this engine.
    this.objectRegistry.controller = this;
    this.touchController = new TouchController(this.sceneContext, cameraProvider);

    // Two-way link: the floor manager's input panel is the touch controller, and the touch
    // controller reads the floor manager's selection.
    this.sceneContext.floorManager.inputPanel = this.touchController;
    this.touchController.orientationState = this.sceneContext.floorManager.selection;
    this.sceneContext.floorManager.sceneEditor = cameraInputController;
    this.sceneContext.floorManager.scene = this;
    this.sceneContext.wallManager.viewerState = cameraProvider;

    this.flooringConfig = flooringConfig;
    this.flooringLoader = flooringLoader;
    this.cropConfig = cropConfig;
    this.textureHolder = textureHolder;
    this.sceneInput = new SceneInput(objectLoader, cameraProvider);
    this.sceneSettings = sceneSettings;
    // Settings and engine share one SceneInput, which dispose later disposes.
    this.sceneSettings.sceneInput = this.sceneInput;

    this.listeners = new Array<>();
    // Registration order is the order in which every pick notification is delivered.
    listeners.add(sceneContext);
    listeners.add(sceneContext.floorManager);
    listeners.add(sceneContext.layout);
    listeners.add(objectLoader);
    listeners.add(touchController);
    this.cropMaskComponent = null;
    this.contextualVisibility = new ContextualVisibility(this);
    // The tracking source reaches the tracker through contextual visibility, not through this
    // engine.
    contextualVisibility.setTrackingSource(trackingSource);

    // Default tracking
    setPlaneHandlerType(ContextualVisibility.DEFAULT);
  }

  /**
   * Sets the plane handler type and creates its flooring listener.
   * The current listener is only reset when the type does not change.
   *
   * @param type plane handler type to use
   */
  public final void setPlaneHandlerType(final AppTarget type) {
    // Null is rejected with a hint to use the NONE constant instead.
    if (type == null) {
      throw new EngineArgumentException("null is not a plane handler type, use " + AppTarget.NONE);
    }
    // An existing listener for the same type is only reset and kept. For a different type, start()
    // is called on the old listener before it is dropped and replaced.
    if (this.flooringListener != null) {
      if (type == this.planeHandlerType) {
        this.flooringListener.reset();

        return;
      }
      this.flooringListener.start();
      this.flooringListener = null;
    }
    this.planeHandlerType = type;
    // Ordinal 1 uses the flooring controller, every other type the no-op listener.
    if (this.planeHandlerType.ordinal() == 1) {
      this.flooringListener = new FlooringController();
    } else {
      this.flooringListener = new NoOpFlooringListener();
    }
    // The engine and contextual visibility hold the same listener instance, so a later swap here
    // updates both.
    this.flooringListener.setWorld(this);
    contextualVisibility.flooringListener = this.flooringListener;
  }

  /**
   * Because && binds tighter than ||, viewerMode only gates RENDER_MODE_VIEWER; the other four
   * modes pass regardless. When enabling with a dirty touch controller, drag is suppressed and the
   * camera unlocked. When disabling after an earlier enable with nothing selected, the stored
   * selected objects are re-selected, drag resumes and the camera locks. For example, with
   * viewerMode false in viewer mode, neither branch acts and only the suppressed flag changes.
   */
  public void applyRenderModeVisibility(boolean enable) {
    if (enable) {
      if (this.viewerMode && this.renderModeHolder.mode == RenderMode.RENDER_MODE_VIEWER
          || this.renderModeHolder.mode == RenderMode.RENDER_MODE_AR
          || this.renderModeHolder.mode == RenderMode.RENDER_MODE_CORNER_POINTER
          || this.renderModeHolder.mode == RenderMode.RENDER_MODE_FREEZE
          || this.renderModeHolder.mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
        if (touchController.dirty) {
          touchController.suppressDrag(true);
          if (this.sceneHolder != null) this.sceneHolder.setLocked(false);
        }
      }
    } else if (this.viewerMode && this.renderModeHolder.mode == RenderMode.RENDER_MODE_VIEWER
        || this.renderModeHolder.mode == RenderMode.RENDER_MODE_AR
        || this.renderModeHolder.mode == RenderMode.RENDER_MODE_CORNER_POINTER
        || this.renderModeHolder.mode == RenderMode.RENDER_MODE_FREEZE
        || this.renderModeHolder.mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
      if (touchController.dirty && touchController.suppressed) {
        if (!sceneContext.objectStore.hasSelection()) {
          for (Furniture2 object : sceneContext.objectStore.selected) object.select();
          touchController.resumeDrag();
          if (this.sceneHolder != null) this.sceneHolder.setLocked(true);
        }
      }
    }
    // Set on every call, even when the mode check skipped both branches.
    touchController.suppressed = enable;
  }

  @Override
  public void onShow() {
    // flooringListener is assigned in the constructor, so it is non-null here.
    flooringListener.flush();
  }

  @Override
  public void onHide() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onRender() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onModeChanged(
      RenderMode previous,
      RenderMode next) {
    // Reset flooring selection
    if (!this.sceneContext.floorManager.selection.hasSelection()) {
      // An empty floor selection is cleared explicitly on every mode change.
      this.sceneContext.floorManager.updateSelection(null, false);
    }
    // Cleared again at the end of onModeLeft.
    flushed = true;
  }

  @Override
  public void onModeUpdated(
      final RenderMode previous,
      final RenderMode next,
      final UpdateListener info) {
  }

  /**
   * Owned systems are disposed before their fields are nulled. The POI controller is not disposed;
   * only its references are cleared. Any method that dereferences these fields must not run after
   * this.
   */
  @Override
  public void dispose() {
    if (this.sceneContext != null) this.sceneContext.dispose();
    if (this.objectLoader != null) this.objectLoader.dispose();
    if (this.touchController != null) this.touchController.dispose();
    if (this.sceneInput != null) this.sceneInput.dispose();
    if (this.poiController != null) {
      this.poiController.currentNode = null;
      this.poiController.selectedPoi = null;
      this.poiController.debugOverlay = null;
      this.poiController.toolbar = null;
      this.poiController.uiHost = null;
      this.poiController.tweens = null;
    }
    this.sceneContext = null;
    this.objectLoader = null;
    this.touchController = null;
    this.sceneInput = null;
    this.poiController = null;
    this.contextualObjects.clear();
    this.listeners.clear();
    if (this.popupHandler != null) this.popupHandler.dispose();
    if (maskObject != null) maskObject.remove();
    if (overlayObject != null) {
      overlayObject.remove();
      overlayObject = null;
    }
    if (shadowRenderer != null) shadowRenderer.dispose();
    // start() is the same call made on a listener that setPlaneHandlerType replaces.
    if (flooringListener != null) flooringListener.start();
    Referencer.removeAll();
    // Only a request; the JVM may ignore it.
    System.gc();
  }

  /**
   * Every listener is notified first, then the crop effect or mask is updated, then contextual
   * visibility. The crop step reads the furniture type of any Furniture2, placed objects included.
   */
  public void updateContextualVisibility(BasicObj obj) {
    // Notify listeners
    for (final PickListener listener : listeners) listener.onObjectHovered(obj);

    // Manage crop mask & effect.
    if (cropMaskComponent != null && ( ((Furniture2) obj).type.isFlooring)) {
      // Reached only for floorings while a crop mask is set. Without a mask, a visible flooring
      // with a valid external bounding box gets a crop mask, but only in viewer mode.
      obj.enableCropEffect();
    } else if (obj.getVisibility()
        && ( ((Furniture2) obj).type.isFlooring
        && obj.getExternalModelBB().isValid()
        && renderModeHolder.mode == RenderMode.RENDER_MODE_VIEWER))
      obj.addCropMask(true);

    // Manage contextual visibility.
    contextualVisibility.focusedObject = obj;
    // focusedObject is set first so the UI update reads the new object.
    contextualVisibility.updateUi(false);
    RenderMode mode = renderModeHolder.mode;
    // Objects that are not an ItemNode stop here, after listeners and UI were updated.
    if (!(obj instanceof ItemNode)) return;
    // Ordinal 0 shows the contextual parts, ordinals 1 to 8 hide them.
    switch (mode.ordinal()) {
      // Ordinal 0 shows a composed furniture body and makes it selectable. For a plain ItemNode, a
      // flooring shows its selection box.
      case 0:
        if (obj instanceof ComposedFurniture) {
          ComposedFurniture fur = (ComposedFurniture) obj;
          if (fur.body != null) {
            fur.body.show();
            fur.body.setSelectable(true);
          }
        } else {
          ItemNode iN = (ItemNode) obj;
          if (iN.type.isFlooring) iN.selectionBox.show();
        }
        break;
      // Ordinals 1 to 8 undo case 0: the body is hidden and made unselectable, and the flooring
      // selection box is hidden.
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        if (obj instanceof ComposedFurniture) {
          ComposedFurniture fur = (ComposedFurniture) obj;
          if (fur.body != null) {
            fur.body.hide();
            fur.body.setSelectable(false);
          }
        } else {
          ItemNode iN = (ItemNode) obj;
          if (iN.type.isFlooring) iN.selectionBox.hide();
        }
        break;
      default:
        // Any RenderMode ordinal above 8 throws, so a new mode constant needs a case here.
        throw new GdxRuntimeException("manageContextualVisibility() : Engine config not implemented");
    }
  }

  /**
   * Resumes the same two tween sets that disableFlooringHighlight pauses. The orbit manipulator
   * may be null, but poiController must not be.
   */
  public void enableFlooringHighlight() {
    poiController.tweens.resume();
    TrackballController trackball = sceneHolder.orbitManipulator;
    if (trackball != null) trackball.animator.tweens.resume();
  }

  @Override
  public void onModeLeft(
      final RenderMode previousMode,
      final RenderMode nextMode) {
    // Visibility is applied for the mode being entered before any controller state changes.
    sceneContext.applyVisibility(nextMode);
    RenderMode mode = nextMode;
    // Clears dimensions and group selection, passing -1 as the ids, the value setObjectsVisible
    // also uses for a missing child id.
    poiController.showDimensions(-1, false, false);
    poiController.selectGroup(-1, -1, false, false);

    // Viewer mode follows the same viewerMode rule as init and setViewerMode, then restores the
    // stored camera smoothing.
    if (mode == RenderMode.RENDER_MODE_VIEWER) {
      if (!viewerMode) {
        touchController.stopInteraction();
        sceneContext.floorManager.setActive(false);
      } else {
        touchController.enable();
        sceneContext.floorManager.setActive(true);
      }
      sceneHolder.orbitManipulator.animator.smoothing = cameraState;
    } else if (mode == RenderMode.RENDER_MODE_FREEZE || mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
      touchController.enable();
      sceneContext.floorManager.setActive(true);
    } else if (mode.isAR) {
      this.contextualVisibility.arActive = true;

      touchController.stopInteraction();
      touchController.enable();
      sceneContext.floorManager.setActive(true);

      for (Furniture2 iN : sceneContext.roomObjects) {
        if (iN.type.isFlooring && iN.getExternalModelBB().isValid()) {
          iN.addCropMask(false);
          iN.disableCropEffect();
        }
      }
    } else if (mode.is2DEditor() || mode == RenderMode.RENDER_MODE_Y_UP_EDITION) {
      touchController.stopInteraction();
      sceneContext.floorManager.setActive(false);
    }
    // Set after the branches, so each branch above still sees the POI controller's previous mode.
    poiController.renderMode = mode;
    // Leaving AR mode
    if (previousMode.isAR) {
      // Runs after the entry branch above, so leaving AR always resets the listener, whatever mode
      // comes next.
      flooringListener.reset();
      // Disable the crop mask stencil
      if (cropMaskComponent != null) {
        // Undoes the attach done in setCropMask.
        HighlightNode renderer = (HighlightNode) cropMaskComponent.attachments.get(HighlightRenderer.class);
        if (renderer != null) renderer.detach();
      }

      // Restore the crop effect on AR room floorings
      for (Furniture2 iI : sceneContext.roomObjects)
        if (iI.type.isFlooring)
          if (iI.isARoom())
            iI.enableCropEffect();

      // With both phases null, the first phase seen in a later AR session counts as changed in
      // onUpdate.
      contextualVisibility.phase = null;
      contextualVisibility.lastPhase = null;
      contextualVisibility.setTrackingState((short) 1);
      contextualVisibility.tracker.setPointCloudEnabled(false);
      ServiceLocator.refresh(Collections.emptyList());
      contextualVisibility.flooringListener.reset();

      // cpy() avoids handing out libGDX's shared, mutable Vector3.Zero constant.
      sceneContext.translateObjects(Vector3.Zero.cpy());

      sceneHolder.enable();
      // Floorings with a valid bounding box get their crop mask back, reversing the AR entry step.
      for (Furniture2 iI : sceneContext.roomObjects) {
        if (iI.type.isFlooring && iI.getExternalModelBB().isValid()) {
          iI.addCropMask(true);
        }
      }
    }
    // captureFrozenFrame checks renderModeHolder.mode, not nextMode. It drops the frozen texture
    // only while the holder still reports freeze or white page, and otherwise returns false.
    if (nextMode != RenderMode.RENDER_MODE_FREEZE && nextMode != RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) captureFrozenFrame(null);
    // Pairs with onModeChanged setting the flag, marking the new mode as applied.
    flushed = false;

  }

  @Override
  public void onUpdate() {
    // 1) Update inner objects.
    Referencer.updateAllObjects();

    // 2) update controllers
    sceneContext.placement.update(arConfig);
    // The active tool is optional and is updated after placement.
    if (touchController != null && touchController.activeTool != null) touchController.activeTool.update(arConfig);
    // Phase handling runs only in an AR mode with a known tracking phase.
    if ((this.contextualVisibility.getMode().isAR) && this.contextualVisibility.phase != null) {
      // True when lastPhase is null or differs from phase. For example, a null lastPhase and a set
      // phase give true, then false on the next frame once lastPhase is recorded.
      boolean phaseChanged = !(this.contextualVisibility.lastPhase != null && this.contextualVisibility.phase == this.contextualVisibility.lastPhase);
      if (phaseChanged) {
        switch (this.contextualVisibility.phase.ordinal()) {
          case 0: {
            this.contextualVisibility.onTracking();
            break;
          }
          case 1: {
            // Comparisons with lastPhase use the value from before this change; it is only
            // overwritten after the switch.
            if (this.contextualVisibility.lastPhase == null || this.contextualVisibility.lastPhase == Tracking.TrackingPhase.TRACKING) {
              this.contextualVisibility.onTracking();
            }
            this.contextualVisibility.showSearching(false);
            this.contextualVisibility.updateUi(false);
            if (this.contextualVisibility.arActive) {
              this.contextualVisibility.flooringFocus().resetFocus();
              this.contextualVisibility.arActive = false;
            }
            break;
          }
          case 2: {
            if (this.contextualVisibility.lastPhase == null || this.contextualVisibility.lastPhase == Tracking.TrackingPhase.TRACKING) {
              this.contextualVisibility.onTracking();
            }
            if (this.contextualVisibility.lastPhase == null || this.contextualVisibility.lastPhase == Tracking.TrackingPhase.SEARCHING) {
              this.contextualVisibility.showSearching(false);
              this.contextualVisibility.updateUi(false);
              if (this.contextualVisibility.arActive) {
                this.contextualVisibility.flooringFocus().resetFocus();
                this.contextualVisibility.arActive = false;
              }
            }
            // updateUi receives true only for the bridge engine.
            boolean bridge = this.contextualVisibility.engine == ArPlatform.Engine.BRIDGE_ENGINE;
            this.contextualVisibility.tracker.setPointCloudEnabled(false);
            ServiceLocator.refresh(Collections.emptyList());
            this.contextualVisibility.updateUi(bridge);
            this.contextualVisibility.showSearching(false);
            break;
          }
        }
        // Ordinals above 2 fall through the switch but are still recorded here.
        this.contextualVisibility.lastPhase = this.contextualVisibility.phase;
      }
      if (phaseChanged) {
        // Runs once per phase change, after the phase-specific work.
        if (!this.contextualVisibility.flooringFocus().floorManager.selection.hasSelection()) {
          this.contextualVisibility.flooringFocus().floorManager.updateSelection(null, false);
        }
        // On ARKit, entering TRACKING triggers one more empty refresh.
        if (this.contextualVisibility.phase == Tracking.TrackingPhase.TRACKING && this.contextualVisibility.engine == ArPlatform.Engine.ARKIT_ENGINE) {
          ServiceLocator.refresh(Collections.emptyList());
        }
      }
    }
  }

  @Override
  public void init() {
    // Scene listeners
    popupHandler = new TouchInputHandler(renderModeHolder, this);
    popupHandler.addListener(sceneContext.shapeCache);
    popupHandler.addListener(sceneContext.layout);
    popupHandler.addListener(sceneContext.wallManager);
    popupHandler.addListener(sceneContext.floorManager);
    popupHandler.addListener(sceneContext.ceilingManager);


    popupHandler.selection = sceneContext.floorManager.selection;

    // Flag bit 2 creates the mask object. Both bits 2 and 4 (value 6) are needed to also route
    // input to it; flags = 2 creates it without input.
    if ((FurnitureAdapter.debugFlags & 2) == 2) {
      maskObject = new MaskObject(null, contextualVisibility.focusSource);
      if ((FurnitureAdapter.debugFlags & 6) == 6) inputMultiplexer.addProcessor(maskObject);
    }

    if (renderModeListener != null) {
      pickingOverlay = new PickingHost(null, renderModeListener);
    }
    // Assigned even when null, so the view sees a missing overlay.
    objectRegistry.pickingOverlay = pickingOverlay;

    // All three providers share the room controller and environment. arConfig.world must be a
    // SceneWorld or the cast throws ClassCastException.
    final ArProvider roomPanel = new ArProvider(null, sceneContext, ((SceneWorld) arConfig.world).environment);
    final TrackingProvider trackingPanel = new TrackingProvider(null, sceneContext, ((SceneWorld) arConfig.world).environment);
    final SceneformProvider sceneformPanel = new SceneformProvider(null, sceneContext, ((SceneWorld) arConfig.world).environment);
    touchController.upTool = roomPanel;
    touchController.panTool = trackingPanel;
    touchController.rotateTool = sceneformPanel;
    // The room provider doubles as the room controller's active panel and the layout's host panel.
    sceneContext.activePanel = roomPanel;
    sceneContext.layout.hostPanel = roomPanel;
    // Same rule as setViewerMode.
    if (!viewerMode && this.renderModeHolder.mode == RenderMode.RENDER_MODE_VIEWER) {
      touchController.stopInteraction();
      sceneContext.floorManager.setActive(false);
    } else {
      touchController.enable();
      sceneContext.floorManager.setActive(true);
    }
    // Requires poiController to be set before init when POI debug input is on.
    if (FurnitureAdapter.poiDebugInput) inputMultiplexer.addProcessor(poiController.debugOverlay);
    // InputMultiplexer offers each event to processors in insertion order until one handles it, so
    // the touch controller gets first chance after any debug processors.
    inputMultiplexer.addProcessor(touchController);
    inputMultiplexer.addProcessor(sceneInput);
    inputMultiplexer.addProcessor(popupHandler);

  }

  /**
   * Showing reapplies the current mode's visibility and, for an interactive current node,
   * re-selects its group with the root's id and the node's own id (or -1 if it is not an
   * ItemNode), then locks focus. Hiding hides every basic object.
   */
  public void setObjectsVisible(boolean visible) {
    if (visible) {
      sceneContext.applyVisibility(renderModeHolder.mode);
      if (poiController.currentNode != null && poiController.isInteractive(poiController.currentNode)) {
        final long rootId = poiController.currentNode.getRootParent().furnitureId;
        poiController.selectGroup(rootId, (poiController.currentNode instanceof ItemNode) ? poiController.currentNode.furnitureId : -1L, true, false);
        poiController.isFocusLocked.setValue(Boolean.TRUE);
      }
    } else {
      for (final BasicObj obj : sceneContext.basicObjs) obj.hide();
    }
  }

  /**
   * viewerMode false while in viewer mode stops touch interaction and deactivates the floor
   * manager; any other combination enables both.
   */
  public void setViewerMode(boolean viewerMode) {
    this.viewerMode = viewerMode;
    if ((!viewerMode) && this.renderModeHolder.mode == RenderMode.RENDER_MODE_VIEWER) {
      touchController.stopInteraction();
      sceneContext.floorManager.setActive(false);
    } else {
      touchController.enable();
      sceneContext.floorManager.setActive(true);
    }
  }

  /**
   * Hides each POI node and lifts drag suppression. A visible state rebuilds placement from its
   * layout and attaches the first room object, so roomObjects must not be empty.
   */
  public void onSelectionStart(ViewState state) {
    if (poiController != null) {
      final InnerArray<Furniture2> objects = sceneContext.copyObjects();
      for (final Furniture2 object : objects) poiController.setNodeVisibility(object, false);
    }
    if (touchController != null && touchController.dirty) touchController.suppressDrag(false);
    if (state.visible) {
      sceneContext.placement.rebuild(state.layout);
      sceneContext.placement.setObject(sceneContext.roomObjects.get(0));
      sceneContext.placement.hiddenBySelection = false;
      if (!sceneContext.placement.getVisibility()) sceneContext.placement.show();
    }
  }

  /**
   * False when no POI controller is set; otherwise true if a node is selected or expanded.
   */
  public boolean isCropActive() {
    return poiController != null && (poiController.hasNodeSelected() || poiController.isNodeExpanded());
  }

  /**
   * Listeners hear of the object before any crop effect is applied. The effect applies only under
   * a cropped flooring root.
   */
  public void onObjectAdded(ItemNode object) {
    for (final PickListener listener : listeners) listener.onPoiUpdated(object);

    // update crop effects when it is necessary.
    if (object.getRootParent().isCropped() && object.getRootParent().type.isFlooring) {
      object.enableCropEffect();
    }
  }

  /**
   * On resize engine logic.
   */
  @Override
  public void resize(final int width, final int height) {

    if (shadowRenderer != null) {

      shadowRenderer.frameBuffer.dispose();
      // libGDX frame buffers hold GL resources that garbage collection does not release, so the
      // old one is disposed before replacement.
      shadowRenderer.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
      shadowRenderer.frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      shadowRenderer.camera.getProjectionMatrix().setToOrtho2D(0f, 0f, width, height);
      // Camera and batch use the same 0..width by 0..height orthographic space as the new buffer.
      TextureHolder.resizeBatch(shadowRenderer.batch, 0f, 0f, width, height, 0f);
    }

    if (pickingOverlay != null) {
      // Offsets worked through: width 1080 and element width 200 give x = 1080 - 200 - 5 = 875, y
      // = 5.
      final PositionedComponent element = (PositionedComponent) pickingOverlay.getComponent(Scene2D.typeId);
      // Keep the element 5 units away from the top right corner.
      if (element != null) element.setPosition((float) width - element.getSize().x - 5f, 5f);
    }

    // Static bounds read by the picking geometry code.
    GeometryUtils.screenBounds.set(0, 0, width, height);
  }

  public void notifyCropChanged(Furniture2 parent, ItemNode child, boolean isNew) {
    for (final PickListener listener : listeners) listener.onChildChanged(parent, child, isNew);
  }

  public void notifyDisplayMap(Map<Furniture2, InnerArray<ItemNode>> pois) {
    for (final PickListener listener : listeners) listener.onPoisLoaded(pois);
  }

  /**
   * Listeners run first, then any active drag ends. Focus is cleared only when the flooring focus
   * no longer has an object, and a cropped object loses its crop mask.
   */
  public void onObjectRemoved(BasicObj object) {
    for (final PickListener listener : listeners)
      listener.onObjectRemoved(object);
    if (touchController.dirty) {
      touchController.endDrag();
    }
    if (!this.contextualVisibility.flooringFocus().hasFocusedObject())
    {
      this.contextualVisibility.focusedObject = null;
      this.contextualVisibility.updateFocus(false);
    }
    if (object.isCropped()) {
      object.addCropMask(false);
    }
  }

  public void onSelectionEnd(ViewState state) {
    // Show again the objects hidden when the selection started.
    if (poiController != null) {
      final InnerArray<Furniture2> objects = sceneContext.copyObjects();
      for (final Furniture2 object : objects) poiController.setNodeVisibility(object, true);
    }
    // Drag resumes only when no POI node is selected or expanded. This condition dereferences
    // poiController even when the block above skipped a null one.
    if ((touchController != null && touchController.dirty) && !poiController.hasNodeSelected() && !poiController.isNodeExpanded()) {
      touchController.resumeDrag();
    }

    // hiddenBySelection marks the hide done here; onSelectionStart clears it when it shows
    // placement again.
    if (state.visible && !poiController.isNodeExpanded()) {
      if (sceneContext.placement.getVisibility()) {
        sceneContext.placement.hide();
        sceneContext.placement.hiddenBySelection = true;
      }
    }

  }

  /**
   * Counterpart of enableFlooringHighlight.
   */
  public void disableFlooringHighlight() {
    poiController.tweens.pause();
    TrackballController trackball = sceneHolder.orbitManipulator;
    if (trackball != null) trackball.animator.tweens.pause();
  }

  /**
   * Uses the found item's label style only when no settings are passed. Otherwise, or when the id
   * is not found, the given settings are used, which may be null.
   */
  public void selectObject(
      final long objId,
      final long rootId,
      final boolean selected,
      final boolean expanded,
      final UiSettings settings) {
    final PoiController poiController = this.poiController;
    final Furniture2 item = sceneContext.findObjectById(objId);
    if (item != null && settings == null) {
      poiController.settings = item.options.labelStyle;
    } else
      poiController.settings = settings;
    poiController.selectGroup(objId, rootId, selected, expanded);
  }

  /**
   * Rejects null with a NullPointerException. The mask's ModelRenderer component must be a
   * Representation3D. Every non-null flooring room object gets the crop effect before the
   * highlight stencil is attached.
   */
  public void setCropMask(SimpleObj mask) {
    if (mask == null)
      throw new NullPointerException("Cannot set a null mask!");
    cropMaskComponent = (Representation3D) mask.getComponent(ModelRenderer.typeId);
    for (Furniture2 object : sceneContext.roomObjects) {
      if (object == null || !object.type.isFlooring) continue;
      object.enableCropEffect();
    }
    {
      HighlightNode renderer = (HighlightNode) cropMaskComponent.attachments.get(HighlightRenderer.class);
      if (renderer != null) renderer.attach();
    }
  }

  @Override
  public void setVisible(boolean visible) {

  }

  /**
   * Returns false and leaves the texture untouched unless the holder's mode is freeze or white
   * page. Otherwise the old texture is disposed and replaced by a linear-filtered one from
   * frameSrc, or by null, and it returns true.
   */
  public boolean captureFrozenFrame(Pixmap frameSrc) {
    RenderMode mode = renderModeHolder.mode;
    if (mode != RenderMode.RENDER_MODE_FREEZE && mode != RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) return false;
    if (textureHolder.texture != null) textureHolder.texture.dispose();
    if (frameSrc != null) {
      textureHolder.texture = new Texture(frameSrc);
      textureHolder.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    } else textureHolder.texture = null;
    return true;
  }

}
