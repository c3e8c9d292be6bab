/*
 * Represents an info point attached to a furniture item, named from its key and shown with the
 * info icon. Visitors dispatch to visitInfoPoint, and when the poi state changes, a PoiText label
 * is switched to the add-accessory display mode.
 */
package app.flooring.poi;

import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.engine.poi.InfoPointData;
import app.report.text.PoiText;
import app.ui.picking.ObjVisitor;
import app.poi.controller.PoiController;
import app.util.ResourceHelper;

public class InfoPointObj extends BasePoint {
    public final String infoPointKey;

    public InfoPointObj(final InfoPointData pointDesc, final Furniture2 furniture) {
        super(furniture);
        this.infoPointKey = pointDesc.key;
        this.setName(ResourceHelper.newBuilderFromString("InfoPoint_").append(this.infoPointKey).toString());
        this.addIconComponent(PoiKind.INFO_POI);
    }

    @Override
    public void accept(final ObjVisitor v) {
        v.visitInfoPoint(this);
    }

    @Override
    public void setPoiType(final PoiController.PoiState states) {
        super.setPoiType(states);
        final PositionedComponent component = (PositionedComponent) this.getComponent(Scene2D.typeId);
        // Compares the exact class, so a subclass of PoiText is not updated, and a missing
        // component is skipped.
        if (component != null && component.getClass() == PoiText.class) {
            ((PoiText) component).updateMode(states, ConfigPoint.DisplayMode.ADD_ACCESSORY);
        }
    }

    @Override
    public InfoPointObj getRoomLink() {
        return this;
    }
}
