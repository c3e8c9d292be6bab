/*
 * Shows one line of text on screen as an object that has no physics and cannot be selected. Each
 * constructor builds a TextBuilder with a single measurer at index 0, records the measured width
 * and height and attaches the builder. The other methods later fetch that component through
 * Scene2D.typeId to change its scale, position or text. setText re-measures, so getBounds stays
 * centered on the current text, while setFontSize does not re-measure.
 */
package app.scene.objects;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.graphics.target.ModelTarget;
import app.geom.vector2.Vector22;
import app.geom.vector4.Color2;
import app.scene.widget.Scene2D;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.scene.widget.impl.TextImage;
import app.scene.widget.impl.TextImage.TextBuilder;
import app.text.layout.TextMeasurer;
import app.ui.picking.CollisionType;

/**
 * Plain {@link SimpleObj} showing one line of text through a
 * {@link TextBuilder} component, positioned directly on the screen.
 */
public final class Text2D extends SimpleObj {

  /** Position in screen pixels. */
  public final Vector22 position = new Vector22();

  /**
   * Size measured at construction or by the latest setText; getBounds reads it.
   */
  public float textWidth;
  public float textHeight;

  public Text2D(
    final BasicObj parent, final String text,
    final String fontName, final Color2 color, final int fontSize,
    final float strokeSize, final Color2 strokeColor
  ) {
    super(parent);

    setSelectable(false);
    setName("Text2D");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);

    final ModelTarget.FontSpec fontSpec = ModelTarget.FontSpec.create(
      fontSize, color, strokeSize, strokeColor, false, -1, -1, null
    );
    final TextBuilder textBuilder = new TextBuilder(fontName, fontSpec);
    final TextMeasurer textImage = new TextMeasurer();
    textImage.text = text;
    textImage.setSize(0, 0);
    // addImage returns the measured width and height as elements 0 and 1.
    final float[] textSize = textBuilder.addImage(0, textImage);
    textWidth = textSize[0];
    textHeight = textSize[1];

    ComponentRegistry.getInstance().attachSystems(this, textBuilder);
  }

  public Text2D(
    final BasicObj parent, final String text, final ModelTarget style
  ) {
    super(parent);
    setSelectable(false);
    setName("Text2D");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);

    final String fontName = "fonts/Montserrat-Regular.ttf";
    final TextBuilder textBuilder =
      new TextBuilder(fontName, new ModelTarget.FontSpec());
    final TextMeasurer subImage = new TextMeasurer();
    subImage.setSize(0, 0);
    subImage.text = text;
    // Here the style becomes the measurer's target, while the font spec stays at its default.
    subImage.target = style;
    final float[] textSize = textBuilder.addImage(0, subImage);
    textWidth = textSize[0];
    textHeight = textSize[1];
    ComponentRegistry.getInstance().attachSystems(this, textBuilder);
  }

  public Rectangle getBounds() {
    // Rectangle centered on the position: position (100, 50) with text 40 by 10 gives x 80 and y
    // 45.
    return new Rectangle(
      position.x - textWidth / 2F, position.y - textHeight / 2F,
      textWidth, textHeight
    );
  }

  public void setFontSize(final float fontSize) {
    // The cast requires the component under Scene2D.typeId to be a TextImage.
    final TextImage text = (TextImage) getComponent(Scene2D.typeId);
    text.scale = fontSize;
  }

  public void setPosition(final float x, final float y) {
    position.x = x;
    position.y = y;
    final TextImage text = (TextImage) getComponent(Scene2D.typeId);
    final TextMeasurer subImage = text.getImage(0);
    // The position is written into the size field of image 0, the only image either constructor
    // adds.
    subImage.size.set(position);
  }

  public void setText(final String newText) {
    final TextImage text = (TextImage) getComponent(Scene2D.typeId);
    text.getImage(0).text = newText;
    final float[] textSize = text.getImage(0).measure();
    textWidth = textSize[0];
    textHeight = textSize[1];
  }

}
