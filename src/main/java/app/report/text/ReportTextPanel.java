/*
 * Builds and draws a text panel. The constructor picks padding, four text sizes and a button size
 * from the screen density class, halves them at half scale, and loads one font target per size.
 * layoutLines walks the TITLE, SUBTITLE, DESCRIPTION and DETAILS sections of a Descriptions level
 * by level, measuring each string into an indexed image while advancing a shared integer y. It
 * sets the panel bounds and may register a button label. drawBackground fills those bounds and
 * drawText paints the stored images and button text, so both draw from the state layoutLines
 * leaves behind.
 */
package app.report.text;

import engine.collections.InnerArray;
import app.assets.Assets;
import app.geom.vector2.Vector22;
import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.graphics.batch.Batch;
import app.graphics.font.FontLoader;
import app.graphics.target.ModelTarget;
import app.input.ClickSettings;
import app.render.renderer.FontAsset;
import app.render.renderer.OverlayRenderer;
import app.scene.widget.impl.TextImage;
import app.text.layout.TextMeasurer;
import app.ui.picking.Descriptions;
import app.ui.picking.GeometryUtils;
import render.pbr.shaders.CursorUtils;

import java.util.ArrayList;
import java.util.Map;

public final class ReportTextPanel extends TextImage.TextBuilder {
   public final ModelTarget titleFont;
   public final ModelTarget subtitleFont;
   public final ModelTarget descriptionFont;
   public final ModelTarget detailsFont;
   public final ModelTarget buttonFont;

   public ReportTextPanel(ModelTarget.FontSpec spec) {
      super("fonts/Montserrat-Regular.ttf", spec);
      FontLoader loader = CursorUtils.resolve(FontLoader.class);
      // drawText applies spacing as the font scale of every entry in textures.
      this.spacing = 1.0F;
      int title = 22;
      int subtitle = 13;
      int description = 12;
      int details = 11;
      // Every branch, default included, assigns padY and button, which satisfies definite
      // assignment; the other sizes keep these starting values wherever a branch leaves them
      // alone.
      int button;
      int padX = 10;
      int padY;
      // Font sizes grow with the screen size class.
      switch (Assets.screenDensity.ordinal()) {
         case 0:
         case 1:
            padY = 12;
            button = 15;
            title = 15;
            break;
         case 2:
            subtitle = 18;
            details = 14;
            padY = 15;
            button = 15;
            description = 15;
            break;
         // With this case and half scale, integer division gives title 16, subtitle 13,
         // description 12, details 11 and button 10.
         case 3:
            subtitle = 26;
            description = 24;
            button = 20;
            padY = 15;
            details = 22;
            title = 32;
            break;
         case 4:
         case 5:
            title = 42;
            subtitle = 36;
            description = 34;
            details = 30;
            button = 25;
            padY = 15;
            break;
         // Any other ordinal gets title 15, button 12 and padY 15, with the starting sizes for the
         // rest.
         default:
            padY = 15;
            button = 12;
            title = 15;
      }

      // Halving is integer division, so odd sizes round down: 13 becomes 6.
      if (CursorUtils.isHalfScale()) {
         title /= 2;
         subtitle /= 2;
         description /= 2;
         details /= 2;
         button /= 2;
      }

      this.padX = padX;
      this.padY = padY;
      this.titleFont = this.createFont(loader, title);
      this.subtitleFont = this.createFont(loader, subtitle);
      this.descriptionFont = this.createFont(loader, description);
      this.detailsFont = this.createFont(loader, details);
      // The button font gets its own spec, with white, 1.0F and black where createFont passes
      // black, 0.0F and null.
      this.buttonFont = loader.load("fonts/Montserrat-Regular.ttf", ModelTarget.FontSpec.create(button, Colors.WHITE, 1.0F, Colors.BLACK, false, -1, -1, null));
   }

   public void layoutLines(Descriptions dsc) {
      Map<Descriptions.Section, Map<Integer, ArrayList<String>>> sections = dsc.sections;
      Map<Integer, ArrayList<String>> titlesMap = sections.get(Descriptions.Section.TITLE);
      Map<Integer, ArrayList<String>> subtitlesMap = sections.get(Descriptions.Section.SUBTITLE);
      Map<Integer, ArrayList<String>> descriptionsMap = sections.get(Descriptions.Section.DESCRIPTION);
      Map<Integer, ArrayList<String>> detailsMap = sections.get(Descriptions.Section.DETAILS);
      // maxLevel is the largest level key in any of the four maps. The maps are used without a
      // null check, so all four sections must be present in dsc.sections.
      int maxLevel = Math.max(GeometryUtils.maxInt(titlesMap.keySet()), Math.max(GeometryUtils.maxInt(subtitlesMap.keySet()), Math.max(GeometryUtils.maxInt(descriptionsMap.keySet()), GeometryUtils.maxInt(detailsMap.keySet()))));
      // top is one tenth of the click-settings height and is the base offset for every line's
      // position.
      float top = ((ClickSettings)CursorUtils.getClickSettings()).getHeight() / 10.0F;
      int y = this.padY;
      Color2 background = TextImage.defaultStyle;
      // The panel's left edge sits padX to the left of the fixed text x of 75.
      float left = 75.0F - this.padX;
      TextImage.Bounds bounds = this.bounds;
      float width = bounds.maxX;
      float margin = 0;
      bounds.minX = Math.min(left, bounds.minX);
      // minY is set outright to top minus padY, while minX and maxX can only widen the existing
      // bounds.
      bounds.minY = top - y - margin;
      bounds.maxX = Math.max(width, bounds.maxX);
      bounds.maxY = margin + bounds.maxY;
      bounds.color = background;
      // index numbers the images handed to addImage, in layout order.
      int index = 0;

      // Levels are laid out from the highest one down to zero.
      for (int level = maxLevel; level >= 0; --level) {
         ArrayList<String> details = detailsMap.get(level);
         ArrayList<String> descriptions = descriptionsMap.get(level);
         ArrayList<String> subtitles = subtitlesMap.get(level);
         ArrayList<String> titles = titlesMap.get(level);
         // Within a level the order is details, descriptions, an optional gap, subtitles, then
         // titles, and each line starts where the previous one ended.
         if (details != null) {
            for (String text : details) {
               TextMeasurer measurer = new TextMeasurer();
               measurer.target = this.detailsFont;
               measurer.text = text;
               float offset = y;
               measurer.setSize(75.0F, top + offset);
               float[] size = this.addImage(index, measurer);
               index++;
               // y is truncated to an int after each line: with y at 15 and a measured height of
               // 14.6, the next line starts at 29.
               y = (int)(offset + size[1]);
            }
         }

         if (descriptions != null) {
            for (String text : descriptions) {
               TextMeasurer measurer = new TextMeasurer();
               measurer.target = this.descriptionFont;
               measurer.text = text;
               float offset = y;
               measurer.setSize(75.0F, top + offset);
               float[] size = this.addImage(index, measurer);
               index++;
               y = (int)(offset + size[1]);
            }
         }

         // A level with titles or subtitles skips one index and moves y down 3, and expand is
         // called with that same 3.
         if (titles != null || subtitles != null) {
            index++;
            y += 3;
            this.expand(this.bounds.maxX, 3);
         }

         if (subtitles != null) {
            for (String text : subtitles) {
               TextMeasurer measurer = new TextMeasurer();
               measurer.target = this.subtitleFont;
               measurer.text = text;
               float offset = y;
               measurer.setSize(75.0F, top + offset);
               float[] size = this.addImage(index, measurer);
               index++;
               // Only subtitle lines add 3 after each line: y at 29 with a height of 20 becomes
               // 52.
               y = (int)(size[1] + 3 + offset);
            }
         }

         if (titles != null) {
            for (String text : titles) {
               TextMeasurer measurer = new TextMeasurer();
               measurer.target = this.titleFont;
               measurer.text = text;
               float offset = y;
               measurer.setSize(75.0F, top + offset);
               float[] size = this.addImage(index, measurer);
               index++;
               y = (int)(offset + size[1]);
            }
         }
      }

      this.setColor(Colors.PANEL_BACKGROUND);
      if (dsc.visible) {
         String label = dsc.label;
         TextMeasurer measurer = new TextMeasurer();
         measurer.target = this.buttonFont;
         Vector22 var10000 = measurer.size;
         var10000.x = 75.0F;
         var10000.y = 50.0F;
         measurer.text = label;
         // The button label goes into textures under key 50, with a fixed size vector of 75 by 50
         // that drawText reads back as the text coordinates.
         this.textures.put(50, measurer);
      }

      this.expand(this.bounds.maxX, 3);
      // An uninitialized description zeroes maxX and maxY, which makes drawBackground skip the
      // fill.
      if (!dsc.initialized) {
         TextImage.Bounds b = this.bounds;
         b.maxX = 0.0F;
         b.maxY = 0.0F;
      } else {
         this.expand(0.0F, this.padX);
      }

   }

   public final ModelTarget createFont(FontLoader fontLoader, int fontSize) {
      return fontLoader.load("fonts/Montserrat-Regular.ttf", ModelTarget.FontSpec.create(fontSize, Colors.BLACK, 0.0F, null, false, -1, -1, null));
   }

   public void drawBackground(Batch renderer) {
      TextImage.Bounds b = this.bounds;
      // The fill is skipped when either max is zero or either minimum is infinite; maxX and maxY
      // then go to rect as its width and height.
      if (b.maxX != 0.0F && b.maxY != 0.0F && !Float.isInfinite(b.minX) && !Float.isInfinite(this.bounds.minY)) {
         renderer.setColor(this.bounds.color);
         b = this.bounds;
         float bx = b.minX;
         float by = b.minY;
         float bw = b.maxX;
         float bh = b.maxY;
         ((OverlayRenderer)renderer).shapeRenderer.rect(bx, by, bw, bh);
      }

   }

   public void drawText(Batch renderer) {
      InnerArray glyphs = this.glyphs;
      InnerArray.InnerArrayIterator iterator = new InnerArray.InnerArrayIterator<>(glyphs);

      while (iterator.hasNext()) {
         TextImage.Item img = (TextImage.Item)iterator.next();
         // The tint is reset to opaque white before every image.
         renderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         renderer.drawTexture(img.texture, img.x, img.y, img.width, img.height);
      }

      for (TextMeasurer measurer : this.textures.values()) {
         ModelTarget font = measurer.target;
         float spacing = this.spacing;
         ((FontAsset)font).setScale(spacing);
         ModelTarget target = measurer.target;
         String text = measurer.text;
         Vector22 size = measurer.size;
         renderer.drawText(target, text, size.x, size.y);
      }

   }
}
