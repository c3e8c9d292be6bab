/*
 * Looks up a furniture object by its instance id. For each item it finds the part node with the
 * item's id, falling back to the whole object, and creates a zoned blending attribute named by the
 * item's name. An unknown instance id throws, while null items end the command after that lookup.
 */
package engine.commands.impl;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.quadenix.room.layout.ViewerEngine;
import app.render.attribute.Attribute2;
import command.Command;

/**
 * Lights up given parts of one configuration's furniture (the parts the configurator loads):
 * each item names a zone and the id of the part node; the node's zone gets the blending choice.
 * The intensity is kept with the command for the renderer; the scene holds no per-part light.
 */
public class SetLightCommand extends Command {

  public float intensity;

  public ViewerCameraItem[] items;

  /** Id of the furniture in the scene. */
  public long instanceId;

  public boolean blending;

  public SetLightCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetLight";
    recordable = false;
  }

  @Override
  public void apply() {
    final Furniture2 root = engine.sceneContext.findObjectById(instanceId);
    if (root == null) {
      throw new IllegalArgumentException("Furniture ID " + instanceId + " does not exist");
    }
    if (items == null) return;
    for (final ViewerCameraItem item : items) {
      final ItemNode node = root.findByFurnitureId(item.id);
      // A missing part is not an error: the attribute goes on the root instead, so an id the
      // object lacks still gives the root a zone with the item's name.
      final Furniture2 target = node != null ? node : root;
      target.createZonedAttributes(true, item.name, Attribute2.BLENDING_USAGE, blending);
    }
  }
}
