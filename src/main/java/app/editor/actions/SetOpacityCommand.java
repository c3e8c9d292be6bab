package app.editor.actions;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.flooring.poi.Furniture2;
import app.quadenix.room.layout.ViewerEngine;
import app.render.attribute.Attribute2;
import app.scene.dimension.DimensionView;
import command.Command;
import app.util.ResourceHelper;
import lombok.SneakyThrows;

/**
 * Set opacity of an object.
 */
public class SetOpacityCommand extends Command {

  /**
   * {@link SetOpacityCommand} opacity state.
   */
  public boolean opaque;

  /**
   * Whether blending is enabled on this furniture.
   */
  public boolean blending;

  /**
   * Id of the furniture looked up in the scene.
   */
  public long objectId;

  /**
   * Id of the furniture to update, looked up from the first one.
   */
  public long furnitureId;

  /**
   * Inits the {@link SetOpacityCommand}.
   *
   * @param run Will run this command.
   */
  public SetOpacityCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetOpacity";
  }

  @Override
  @SneakyThrows
  public void apply() {
    // An unknown object id throws UnreferencedObjectException; lombok's SneakyThrows lets it leave
    // execute, and the command queue logs and records it.
    final Furniture2 poi = engine.sceneContext.findObjectById(objectId);
    if (poi == null) {
      throw new UnreferencedObjectException(
        ResourceHelper.appendLong(
          ResourceHelper.newBuilderFromString("Furniture ID "),
          objectId,
          " does not exist"
        )
      );
    }
    // The furniture id is looked up inside the found object, not in the scene.
    final Furniture2 furniture = poi.findById(furnitureId);
    furniture.createAttributes(blending, Attribute2.BLENDING_USAGE, opaque);
    // Dimension views have their bounds reset after the opacity change.
    if (furniture instanceof DimensionView) {
      ((DimensionView) furniture).resetBounds();
    }
  }

  @Override
  public String toString() {
    // Prints as opaque|objectId|furnitureId|blending inside brackets.
    return ResourceHelper.appendTwo(
      new StringBuilder(50)
        .append(super.toString())
        .append(" [")
        .append(opaque ? "true" : "false")
        .append("|")
        .append(objectId)
        .append("|")
        .append(furnitureId)
        .append("|"),
      !blending ? "false" : "true",
      " ]"
    );
  }

  @Override
  public void undo() {
  }
}
