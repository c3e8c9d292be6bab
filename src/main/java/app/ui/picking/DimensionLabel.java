/*
 * Non-selectable scene object showing a bounding box's width and height as two text lines. The
 * constructor loads a density-sized font and a two-decimal formatter. It builds a TextImage with a
 * width line at index 0 and a height line at index 1, registers it, and keeps the resulting
 * component. updateDimensions rewrites both lines from a box, or resets them to bare labels.
 * remove disposes the font after removing the object.
 */
package app.ui.picking;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.geom.vector4.Colors;
import app.graphics.font.FontLoader;
import app.graphics.target.ModelTarget;
import app.render.renderer.FontAsset;
import app.scene.widget.Scene2D;
import app.scene.widget.impl.TextImage;
import app.render.ServiceLocator;
import render.pbr.shaders.CursorUtils;
import app.assets.Assets;
import app.text.layout.TextMeasurer;
import app.util.ResourceHelper;

import java.text.DecimalFormat;

/**
 * Label showing the width and height of a bounding box.
 *
 */
public class DimensionLabel extends SimpleObj {

  public ModelTarget font;
  public DecimalFormat format;
  public TextImage labelComponent;
  /**
   * Height given to both text lines.
   */
  public float labelOffset = 55;
  /**
   * Screen y the label is placed at; set from the view's rectangle by ScreenDimensionAction.
   */
  public float userOffsetY;

  /**
   * Ctor. for dimension texts.
   */
  public DimensionLabel(BasicObj ftReference) {
    super(null);
    setSelectable(false);
    // Init font
    this.font = CursorUtils.resolve(FontLoader.class).load(
      "fonts/Montserrat-Regular.ttf",
      ModelTarget.FontSpec.create(fontSize(), Colors.DEFAULT, 0.0F, null, false, -1, -1, null));
    this.format = new DecimalFormat();
    // For example, a width of 1234.5678 divided by 1000 gives 1.2345678, shown as 1.23.
    this.format.setMaximumFractionDigits(2);

    // Init layout
    ModelTarget.FontSpec format = new ModelTarget.FontSpec();
    format.size = fontSize();
    TextImage.TextBuilder label = new TextImage.TextBuilder(
      "fonts/Montserrat-Regular.ttf", format);

    // Line layout
    TextMeasurer textImage = new TextMeasurer();
    textImage.text = "Largeur : ";
    // Both lines start with height labelOffset; updateDimensions later moves the second line to
    // follow the first.
    textImage.setSize(150, labelOffset);
    textImage.target = this.font;
    label.addImage(0, textImage);

    textImage = new TextMeasurer();
    textImage.text = "Hauteur : ";
    textImage.setSize(450, labelOffset);
    textImage.target = this.font;
    label.addImage(1, textImage);

    label.setColor(Colors.LABEL);
    ServiceLocator.register(this, label);
    // Relies on the registration above having attached the TextImage under Scene2D.typeId.
    this.labelComponent = (TextImage) getComponent(Scene2D.typeId);
  }

  /**
   * Maps density ordinal 0 to 15, 2 to 25, 3 to 32, and 4 or 5 to 42. Ordinal 1 and any other
   * value get 22.
   */
  public final int fontSize() {
    switch (Assets.screenDensity.ordinal()) {
      case 0:
        return 15;
      case 2:
        return 25;
      case 3:
        return 32;
      case 4:
      case 5:
        return 42;
      default:
        return 22;
    }
  }

  public void updateDimensions(final BoundingBox box) {
    // Only y follows userOffsetY, and x keeps its current bounds.
    labelComponent.setPosition(labelComponent.bounds.x, userOffsetY);
    // A null, invalid or hidden box keeps the widths and shows only the bare prefixes.
    if (box == null || !box.isValid() || !getVisibility()) {
      labelComponent.getImage(0).setSize(labelComponent.getImage(0).size.x, labelOffset);
      labelComponent.getImage(0).text = "Largeur : ";
      labelComponent.getImage(1).setSize(labelComponent.getImage(1).size.x, labelOffset);
      labelComponent.getImage(1).text = "Hauteur : ";
      return;
    }

    String width = format.format(box.getWidth() / 1000);
    float maxValue = box.getMax(new Vector3()).y;
    // Height uses the box's top y rather than its extent, and a top at or below 0 shows 0; a top
    // of 2500 gives 2.5.
    String direct = format.format(maxValue <= 0 ? 0 : maxValue / 1000);

    labelComponent.getImage(0).setSize(150, labelOffset);
    labelComponent.getImage(0).text = ResourceHelper.concatThreeStrings("Largeur : ", width, " m");
    float settings[] = labelComponent.getImage(0).measure();
    // The second line starts after the first one's measured width, so a measured 120 puts it at
    // 270.
    labelComponent.getImage(1).setSize(150 + settings[0], labelOffset);
    labelComponent.getImage(1).text = ResourceHelper.concatThreeStrings("Hauteur : ", direct, " m");
  }

  @Override
  public void remove() {
    // The font must be a FontAsset for the cast.
    super.remove();
    ((FontAsset) font).bitmapFont.dispose();
  }
}
