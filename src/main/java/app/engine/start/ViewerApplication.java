/*
 * Builds the whole 3D viewer in create and then drives it through libGDX's callbacks. create makes
 * the camera, registers shared services and component systems, wires input and the engine's
 * helpers, and fills screens in a fixed order that every later callback walks, so the command
 * queue always runs before the engine and the view. The CommandService is published as a static
 * instance and withdrawn on dispose. resize, render, pause, resume and dispose use fields set in
 * create, so create must run first.
 */
package app.engine.start;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import app.editor.actions.SwitchModeCommand;
import app.engine.scene.view.gdx.editor.CaptureEditors;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.engine.scene.view.gdx.flooring.crop.CropConfig;
import app.engine.scene.view.gdx.flooring.loading.FlooringLoader;
import app.engine.scene.view.gdx.graphics.shadow.TextureHolder;
import app.engine.scene.view.gdx.input.SceneSettings;
import app.engine.scene.view.gdx.world.impl.SceneWorld;
import app.engine.ecs.ComponentRegistry;
import app.graphics.batch.Batch;
import app.graphics.font.FontLoader;
import app.poi.controller.PoiController;
import app.toolbar.ToolIcons;
import app.render.ServiceLocator;
import app.flooring.scene.ComponentHolder;
import app.geom.vector4.Color2;
import app.render.shapes3d.Sphere3D;
import app.render.scene.ModelRenderer;
import app.render.scene.RenderPipeline;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;
import app.render.model.asset.AssetPaths;
import app.render.renderer.CameraWrapper;
import app.render.renderer.OverlayRenderer;
import app.quadenix.room.layout.ScreenLifecycle;
import app.quadenix.room.layout.ViewerEngine;
import app.scene.tool.ObjectMover;
import app.scene.widget.Scene2D;
import app.tracking.TrackingSource;
import app.ui.input.ArrowGuide;
import app.ui.input.PhysicsSolver;
import app.ui.lineeditor.LineEditor;
import app.ui.picking.DefaultView;
import app.ui.render.RenderController;
import app.ui.render.RenderController.RenderMode;
import command.CommandQueue;
import engine.asset.component.AssetSystem;
import engine.commands.CommandService;
import engine.physics.component.PhysicsSystem;
import render.pbr.shaders.CursorUtils;

/**
 * The app's libGDX application for the 3D view: creates the camera, the engine and its POI
 * controller, the command queue, and publishes them as the {@link CommandService} the UI sends its
 * commands to. Each frame runs the queued commands first, then the engine and its controllers, so a
 * command queued by the UI takes effect in the next frame.
 */
public class ViewerApplication implements ApplicationListener {

  /**
   * Field of view of the scene camera, in degrees.
   */
  public static final float FIELD_OF_VIEW = 67f;

  /**
   * Source of AR tracking; null for the plain 3D view.
   */
  public final TrackingSource trackingSource;

  /**
   * Whether the viewer render mode lets the user move furniture.
   */
  public final boolean viewerMode;

  /**
   * All of these public fields stay null until create runs.
   */
  public PerspectiveCamera camera;
  public CameraProvider cameraProvider;
  public InputMultiplexer inputMultiplexer;
  public CameraInputController cameraController;
  public RenderController renderController;
  public DefaultView view;
  public ViewerEngine engine;
  public CommandQueue queue;
  public CommandService service;
  /** The 2D layer drawn over the scene, holding the POI controller's toolbar. */
  public Stage uiStage;

  /**
   * The screens run each frame, in order: commands first, then the engine, its controllers and the
   * view.
   */
  public final Array<ScreenLifecycle> screens = new Array<>();

  public ViewerApplication(final TrackingSource trackingSource, final boolean viewerMode) {
    this.trackingSource = trackingSource;
    this.viewerMode = viewerMode;
  }

  @Override
  public void create() {
    final int width = Gdx.graphics.getWidth();
    final int height = Gdx.graphics.getHeight();
    camera = new PerspectiveCamera(FIELD_OF_VIEW, width, height);
    // Anything nearer than 10 or farther than 100000 world units from the camera is clipped; the
    // background sphere's radius is derived from far below.
    camera.near = 10f;
    camera.far = 100000f;
    camera.update();
    cameraProvider = new CameraProvider(new CameraWrapper<>(camera), new SceneWorld(camera));
    // Taps are picked along rays from this camera.
    Referencer.getInstance().setCameraProvider(cameraProvider);
    // The asset pools the engine's component systems load from: one shared by every object, one
    // for objects' own assets, both read from the app's asset folder.
    CursorUtils.bind(ComponentSpec.class, new AssetPaths(""));
    CursorUtils.bind(ComponentMeta.class, new AssetPaths(""));
    CursorUtils.bind(FontLoader.class, new FontLoader());
    CursorUtils.bind(Batch.class, new OverlayRenderer());
    // Systems attach their components in the order they are made: an object's assets first, then
    // the model drawn from them, then its body for picking, then its texts and images on screen.
    final ComponentRegistry registry = ComponentRegistry.getInstance();
    registry.getOrCreateSystem(AssetSystem.TYPE_ID);
    registry.getOrCreateSystem(ModelRenderer.typeId);
    registry.getOrCreateSystem(PhysicsSystem.TYPE_ID);
    registry.getOrCreateSystem(Scene2D.typeId);
    ServiceLocator.get().componentRegistry = registry;
    ServiceLocator.get().pipeline = new RenderPipeline(registry);
    // The sphere around the scene whose colours are the background (UpdateViewCommand sets them:
    // the screenshot generator's white or transparent background); inside the camera's far plane.
    final ComponentHolder<Sphere3D> background = new ComponentHolder<>(null);
    // With far at 100000 the radius is 50000; its colour starts as opaque white, every component
    // 1.
    ServiceLocator.register(background, new Sphere3D.Sphere3DParams(camera.far / 2f, new Color2(1f, 1f, 1f, 1f)));
    // The registry's sphere is the holder's component looked up by the type id of the renderer
    // system created above.
    ServiceLocator.get().sphere = background.getComponent(ModelRenderer.typeId);

    inputMultiplexer = new InputMultiplexer();
    Gdx.input.setInputProcessor(inputMultiplexer);
    // The trackball's sensitivities, set before the camera controller makes its trackball (which
    // scales them by its quality): RotateController turns the camera by yaw * 360 degrees
    // scaled by the drag's length over the screen's size in millimetres, the wheel zooms by roll
    // steps. Unset, they are 0 and a drag turns nothing.
    TrackballController.setAngles(1f, 1f, 1f);

    cameraController = new CameraInputController(camera);
    renderController = new RenderController(RenderMode.RENDER_MODE_VIEWER);
    view = new DefaultView(cameraController);
    // The engine shares the multiplexer, camera controller, render controller and view made here,
    // so the processors and listeners added below act on one input chain.
    engine = new ViewerEngine(
        cameraProvider,
        inputMultiplexer,
        cameraController,
        trackingSource,
        renderController,
        null,
        null,
        view,
        new LineEditor(),
        new FlooringLoader(),
        new CropConfig(),
        new SceneSettings(),
        new TextureHolder(),
        viewerMode);
    // Built after the engine, since it takes the engine itself, and started from the render
    // controller's current mode, the viewer mode that controller was made with.
    engine.poiController = new PoiController(engine, cameraProvider, renderController.mode, 0, 0);
    // The camera controller is the view's last input: a touch that the engine's own processors
    // (furniture moves, points of interest, popups) leave to the scene turns the camera.
    inputMultiplexer.addProcessor(cameraController);
    // The trackball the camera controller makes asks the POI controller whether a node is in focus.
    cameraController.renderMode = engine.poiController;
    // The toolbar's stage takes input first, so a tap on a button never reaches the scene.
    uiStage = new Stage();
    // libGDX's InputMultiplexer offers each event to its processors in index order until one
    // handles it; inserting at 0 and then at 1 puts the stage first and the capture editors
    // second, ahead of everything added before, and the camera controller stays behind them.
    inputMultiplexer.addProcessor(0, uiStage);
    // The capture editors take the scene's touches in their modes.
    inputMultiplexer.addProcessor(1, new CaptureEditors(engine, camera));
    final Skin toolbarSkin = new Skin();
    // Registers one label style, libGDX's built-in bitmap font in white, under the name "default";
    // the button style passed next is an empty ButtonStyle with no drawables.
    toolbarSkin.add("default", new Label.LabelStyle(new BitmapFont(), Color.WHITE));
    engine.poiController.uiHost = new ToolIcons(toolbarSkin, new Button.ButtonStyle(), uiStage.getRoot());
    engine.sceneContext.mover = new ObjectMover(engine.sceneContext);
    // A selection's drag shows the arrow guide and switches the collision response.
    engine.touchController.moveHelper = new ArrowGuide();
    engine.touchController.physicsSolver = new PhysicsSolver();
    // The camera controller takes each render mode first: the engine's viewer mode reads the
    // trackball that the controller makes on entering it.
    renderController.addListener(cameraController);
    renderController.addListener(engine);

    queue = new CommandQueue();
    // The service pairs the queue with the engine; publishing it as the static instance is what
    // lets UI code outside this class submit commands.
    service = new CommandService(queue, engine);
    CommandService.instance = service;

    screens.add(queue);
    screens.add(engine);
    screens.add(cameraController);
    screens.add(engine.poiController);
    screens.add(view);
    // Each phase runs over every screen before the next starts, so all screens are initialised
    // before any is sized, and all are sized to the surface before any is shown.
    for (final ScreenLifecycle screen : screens) screen.init();
    for (final ScreenLifecycle screen : screens) screen.resize(width, height);
    for (final ScreenLifecycle screen : screens) screen.onShow();
    // The first frame enters the starting render mode as a mode switch does, which enables the
    // camera controller.
    final SwitchModeCommand firstMode = new SwitchModeCommand(engine);
    firstMode.mode = renderController.mode;
    service.execute(firstMode);
    // The flags are raised only after every screen is shown and the first mode is submitted, and
    // pause and dispose lower them again.
    service.initialised = true;
    service.running = true;
  }

  @Override
  public void resize(final int width, final int height) {
    // The camera's viewport takes the new size in pixels before it is updated, so the projection
    // and the SceneWorld getters agree with the surface.
    camera.viewportWidth = width;
    camera.viewportHeight = height;
    camera.update();
    ServiceLocator.current().resize(width, height);
    for (final ScreenLifecycle screen : screens) screen.resize(width, height);
    // The true argument recentres the stage's camera on the new viewport, keeping the toolbar's
    // origin at the lower-left corner of the screen.
    uiStage.getViewport().update(width, height, true);
  }

  @Override
  public void render() {
    // Updates every screen first, queue included, so this frame's commands run before anything is
    // drawn; the camera is updated afterwards so moves made during the updates reach this frame's
    // projection.
    for (final ScreenLifecycle screen : screens) screen.onUpdate();
    camera.update();
    // The 3D scene is rendered with the provider's camera, then each screen draws in list order,
    // and the stage is drawn last so the toolbar lies over everything.
    ServiceLocator.current().render(cameraProvider.camera);
    for (final ScreenLifecycle screen : screens) screen.onRender();
    uiStage.act(Gdx.graphics.getDeltaTime());
    uiStage.draw();
  }

  @Override
  public void pause() {
    // The service is marked not running before any screen pauses, and resume marks it running only
    // after every screen has resumed.
    service.running = false;
    for (final ScreenLifecycle screen : screens) screen.onPause();
  }

  @Override
  public void resume() {
    for (final ScreenLifecycle screen : screens) screen.onResume();
    service.running = true;
  }

  @Override
  public void dispose() {
    service.running = false;
    service.initialised = false;
    // Hiding runs across all screens before destroying starts, so no screen is destroyed while
    // another is still shown.
    for (final ScreenLifecycle screen : screens) screen.onHide();
    for (final ScreenLifecycle screen : screens) screen.onDestroy();
    engine.dispose();
    uiStage.dispose();
    // The UI stops sending commands once the service is gone.
    if (CommandService.instance == service) CommandService.instance = null;
  }
}
