/*
 * Bundles the factories, font spec and font path that MeasureOverlay.rebuild uses to build its two
 * edge overlays and its label view, and predefines three such styles. The constructor overwrites
 * the spec's size from the screen density, so the sizes passed to FontSpec.create are replaced.
 */
package app.scene.measure;

import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.graphics.font.FontLoader;
import app.graphics.target.ModelTarget.FontSpec;
import app.assets.Assets;
import app.scene.edges.BoxView;
import app.scene.edges.EdgeLines;
import app.scene.edges.ObjectOverlay;
import app.scene.edges.PlainLabel;
import app.scene.edges.SideView;
import app.scene.labels.AxisLabels;
import app.scene.labels.LabelsBase;
import app.scene.labels.ProjectedLabels;
import render.pbr.shaders.CursorUtils;

public class MeasureStyle {

    public static final MeasureStyle sideStyle;

    public static final MeasureStyle plainStyle;

    public static final MeasureStyle dimensionStyle;

    public static final Color2 greyColor;

    static {
        // One grey value on all three channels, shared by the shapes of all three styles.
        final Float w = 0.549f;
        greyColor = new Color2(w, w, w, 1.0f);
        sideStyle = new MeasureStyle(
                (overlay, style) -> new SideView(
                        overlay, SideView.Orientation.SIDE, 20f, 1, greyColor, 10.f
                ),
                (overlay, style) -> new EdgeLines(overlay, greyColor),
                MeasureStyle::createLabel,
                FontSpec.create(13, new Color2(1.0f, 0.0f, 0.0f, 0.0f), 0, Colors.BLACK, false, -1, -1, null),
                "fonts/proxima nova.ttf"
        );
        plainStyle = new MeasureStyle(
                (overlay, style) -> new PlainLabel(overlay, 0f, greyColor),
                (overlay, style) -> new EdgeLines(overlay, greyColor),
                MeasureStyle::createFontLabel,
                FontSpec.create(13, greyColor, 2, Colors.BLACK, false, -1, -1, null),
                "fonts/Montserrat-Regular.ttf"
        );
        dimensionStyle = new MeasureStyle(
                (overlay, style) -> new BoxView(overlay, greyColor),
                (overlay, style) -> new EdgeLines(overlay, greyColor),
                (overlay, style) -> new AxisLabels(overlay, style.fontSpec),
                FontSpec.create(13, greyColor, 0, Colors.TRANSPARENT, false, -1, -1, null),
                "fonts/Montserrat-Regular.ttf"
        );
    }

    /**
     * rebuild uses startFactory for overallView and endFactory for dimensionView.
     */
    public final ShapeFactory startFactory;

    public final ShapeFactory endFactory;

    public final LabelFactory labelFactory;

    public final FontSpec fontSpec;

    public final String fontPath;

    public MeasureStyle(
            final ShapeFactory startFactory,
            final ShapeFactory endFactory,
            final LabelFactory labelFactory,
            final FontSpec base,
            final String fontPath
    ) {
        int size;
        // Density ordinal picks the size: 0 gives 13, 1 gives 22, 2 gives 32, 3 gives 42, 4 and 5
        // give 52, others 22; half scale then halves it by integer division, so 13 becomes 6.
        switch (Assets.screenDensity.ordinal()) {
            case 0:
                size = 13;
                break;
            case 1:
                size = 22;
                break;
            case 2:
                size = 32;
                break;
            case 3:
                size = 42;
                break;
            case 4:
            case 5:
                size = 52;
                break;
            default:
                size = 22;
        }
        if (CursorUtils.isHalfScale()) {
            size /= 2;
        }
        // Writes into the passed spec, so a spec shared between styles keeps the size of the last
        // one built.
        base.size = size;
        this.startFactory = startFactory;
        this.endFactory = endFactory;
        this.labelFactory = labelFactory;
        this.fontSpec = base;
        this.fontPath = fontPath;
    }

    public static LabelsBase createLabel(
            final MeasureOverlay parent, final MeasureStyle style
    ) {
        // Loads the font for the style's path and spec through the resolved FontLoader;
        // createFontLabel does the same.
        return new ProjectedLabels(
                parent,
                CursorUtils.resolve(FontLoader.class)
                        .load(style.fontPath, style.fontSpec)
        );
    }

    public static LabelsBase createFontLabel(
            final MeasureOverlay parent, final MeasureStyle style
    ) {
        return new ProjectedLabels(
                parent,
                CursorUtils.resolve(FontLoader.class)
                        .load(style.fontPath, style.fontSpec)
        );
    }

    /**
     * Builds the label view for an overlay from a style.
     */
    public interface LabelFactory {
        LabelsBase create(MeasureOverlay parent, MeasureStyle style);
    }

    public interface ShapeFactory {
        ObjectOverlay create(MeasureOverlay parent, MeasureStyle style);
    }
}
