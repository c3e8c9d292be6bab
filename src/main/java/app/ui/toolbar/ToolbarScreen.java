/*
 * Builds a toolbar user interface: a skin with one font, tinted button styles and icon button
 * styles, plus a stage that holds a gizmo actor and a side panel, with per-frame update and draw.
 * init() must run while enabled is true to create the stage and side panel, because onUpdate and
 * onRender use them whenever enabled is set. The stage is inserted first in the shared input
 * multiplexer, so it sees events before the other processors. onDestroy removes the stage and
 * disposes it, the font and the skin.
 */
package app.ui.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.render.model.texture.AtlasProvider;
import app.render.model.asset.AssetPaths;
import app.toolbar.ButtonIcons;
import app.toolbar.ToolIcons;
import app.render.ServiceLocator;
import app.quadenix.room.layout.ScreenLifecycle;
import app.core.visual.gdx.engine.widget.GizmoActor;
import app.core.visual.gdx.engine.widget.SidePanel;

/** Toolbar Screen creates the toolbar skin, stage and actors. */
public class ToolbarScreen implements ScreenLifecycle {
  /**
   * Shared with other input handlers; the stage is added to it in init() and removed from it in
   * onDestroy().
   */
  public final InputMultiplexer inputMultiplexer;
  /** Current Skin */
  public Skin skin;

  /** Current scene. Is created on init() function */
  public Stage stage;
  /** Side panel of the toolbar */
  public SidePanel sidePanel;
  /** Shows if screen is enabled */
  public boolean enabled;

  /**
   * Only stores the multiplexer; nothing is created until init().
   */
  public ToolbarScreen(final InputMultiplexer inputMultiplexer) {
    this.inputMultiplexer = inputMultiplexer;
  }

  /**
   * Generates a skin useable for UI Elements
   *
   * @return Skin for UI Elements
   */
  @SuppressWarnings("MagicNumber")
  public static Skin createSkin() {
    // Static and independent of any instance state; it reads font and icon assets through the
    // service locator, so those assets must already be loaded when it is called.
    final Skin skin = new Skin();

    // A 1x1 white pixel texture registered as "white" is the base that newDrawable tints into each
    // solid-colour state below.
    final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    pixmap.setColor(Color.WHITE);
    pixmap.fill();
    skin.add("white", new Texture(pixmap));
    // The pixmap can be disposed once the texture has been built from it.
    pixmap.dispose();

    // The generator is only needed to produce the bitmap font, so it is disposed right after; the
    // font itself stays alive and is disposed in onDestroy through the "default" label style.
    final FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(
        Gdx.files.internal(((AssetPaths) ServiceLocator.getAssets()).resolve("fonts/Montserrat-Regular.ttf"))
    );
    final BitmapFont defaultFont = fontGenerator.generateFont(new FreeTypeFontParameter());
    final Label.LabelStyle labelStyle = new Label.LabelStyle(defaultFont, Color.WHITE);
    skin.add("default", labelStyle);
    fontGenerator.dispose();

    final ButtonStyle toolbar = new ButtonStyle();
    // The pressed state is fully transparent, so the button shows nothing while held.
    toolbar.down = skin.newDrawable("white", Color.CLEAR);
    toolbar.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
    toolbar.up = skin.newDrawable("white", new Color(0.5f, 0.5f, 0.5f, 0.8f));
    skin.add("toolbar", toolbar);

    // Toolbar buttons get a distinct checked colour, so a toggled button stays visibly selected
    // after release.
    final ButtonStyle toolbarButton = new ButtonStyle();
    toolbarButton.up = skin.newDrawable("white", new Color(0.9f, 0.9f, 0.9f, 0.4f));
    toolbarButton.down = skin.newDrawable("white", new Color(0.521f, 0.521f, 0.498f, 1.0f));
    toolbarButton.checked = skin.newDrawable("white", new Color(0.705f, 0.721f, 0.733f, 0.8f));
    toolbarButton.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
    skin.add("toolbarbutton", toolbarButton);

    final ButtonStyle moveSel = new ButtonStyle();
    // Each icon style uses the plain icon when up and the selected icon for both pressed and
    // checked, so a toggled button keeps its highlighted look.
    moveSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.MOVE)).texture)
        )
    );
    // The asset returned for each icon key is cast to AtlasProvider to reach its texture; any
    // other asset type fails here with a ClassCastException.
    moveSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.MOVE_SELECTED)).texture)
        )
    );
    moveSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.MOVE_SELECTED)).texture)
        )
    );
    skin.add("buttonMoveSel", moveSel);

    final ButtonStyle scaleSel = new ButtonStyle();
    scaleSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.UP)).texture)
        )
    );
    scaleSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.UP_SELECTED)).texture)
        )
    );
    scaleSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.UP_SELECTED)).texture)
        )
    );
    skin.add("buttonUpSel", scaleSel);

    final ButtonStyle rotateSel = new ButtonStyle();
    rotateSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.ROTATE)).texture)
        )
    );
    rotateSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.ROTATE_SELECTED)).texture)
        )
    );
    rotateSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ToolIcons.ROTATE_SELECTED)).texture)
        )
    );
    skin.add("buttonRotateSel", rotateSel);

    final ButtonStyle exchangeSel = new ButtonStyle();
    exchangeSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.REPLACE)).texture)
        )
    );
    exchangeSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.REPLACE_SELECTED)).texture)
        )
    );
    exchangeSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.REPLACE_SELECTED)).texture)
        )
    );
    skin.add("buttonReplaceSel", exchangeSel);

    final ButtonStyle deleteSel = new ButtonStyle();
    deleteSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.DELETE)).texture)
        )
    );
    deleteSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.DELETE_SELECTED)).texture)
        )
    );
    deleteSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.DELETE_SELECTED)).texture)
        )
    );
    skin.add("buttonDeleteSel", deleteSel);

    final ButtonStyle colorSel = new ButtonStyle();
    colorSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.COLOR)).texture)
        )
    );
    colorSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.COLOR_SELECTED)).texture)
        )
    );
    colorSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.COLOR_SELECTED)).texture)
        )
    );
    skin.add("buttonColorSel", colorSel);

    final ButtonStyle rotateAccSel = new ButtonStyle();
    rotateAccSel.up = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.ROTATE_ACC)).texture)
        )
    );
    rotateAccSel.down = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.ROTATE_ACC_SELECTED)).texture)
        )
    );
    rotateAccSel.checked = skin.newDrawable(new TextureRegionDrawable(
            new TextureRegion(((AtlasProvider) ServiceLocator.getAssets().get(ButtonIcons.ROTATE_ACC_SELECTED)).texture)
        )
    );
    skin.add("buttonRotateAccSel", rotateAccSel);

    return skin;
  }

  /** Initializes the Screen and all its components */
  @Override
  public void init() {
    // When disabled, nothing is created, and stage, skin and sidePanel stay null.
    if (enabled) {
      skin = createSkin();
      stage = new Stage();
      // Index 0 puts the stage ahead of processors that are already registered, so interface
      // touches are handled before them.
      inputMultiplexer.addProcessor(0, stage);

      // The gizmo is created first because the side panel takes it as a constructor argument.
      final GizmoActor gizmo = new GizmoActor(ServiceLocator.getAssets(), skin);
      sidePanel = new SidePanel(ServiceLocator.getAssets(), skin, gizmo);
      stage.addActor(gizmo);
      stage.addActor(sidePanel);
      // Transform on the gizmo lets its rotation and scale apply to its children; turning it off
      // for the panel avoids the batch flush that transforms cost.
      gizmo.setTransform(true);
      sidePanel.setTransform(false);
    }
  }

  @Override
  public void onUpdate() {
    if (enabled) {
      // The side panel controller gets the raw frame delta, while stage actions are capped at 1/30
      // s, so a long 0.2 s frame only advances actor animations by about 0.033 s.
      sidePanel.controller.update(Gdx.graphics.getDeltaTime());
      stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
    }
  }

  @Override
  public void onRender() {
    if (enabled) {
      stage.draw();
    }
  }

  /**
   * The remaining hooks do nothing except onDestroy(), which releases the resources made in init().
   */
  @Override
  public void onShow() {
  }

  @Override
  public void onHide() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void setVisible(final boolean visible) {
  }

  @Override
  public void onDestroy() {
    // The null checks cover a screen that was never initialised or was disabled when init() ran.
    if (stage != null) {
      inputMultiplexer.removeProcessor(stage);
      stage.dispose();
    }
    if (skin != null) {
      // The font is reachable only through the "default" label style, which is not a resource the
      // skin disposes itself, so the font is freed here before the skin.
      skin.get("default", Label.LabelStyle.class).font.dispose();
      skin.dispose();
    }
  }

  @Override
  public void resize(int width, int height) {
  }
}
