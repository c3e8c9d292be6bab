package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to change info displayed for a specific POI. */
public class InfoPoiCommand extends Command {

  /** {@link InfoPoiCommand} enable/disable state. If true, will be enabled. */
  public boolean enabled;

  /**
   * Id of the POI whose info will be updated.
   */
  public long poiId;

  /**
   * Command to change info displayed for a specific POI.
   *
   * @param run Will run this command.
   */
  public InfoPoiCommand(final ViewerEngine run) {
    super(run);
    name = "CmdInfoPOI";
  }

  @Override
  public void apply() {
    // Sets the info state of this one POI and also the global POI display flag, so disabling one
    // POI's info disables the display as a whole.
    engine.poiController.setPoiInfo(poiId, enabled, true);
    engine.sceneContext.wallManager.active = enabled;
  }

  @Override
  public void undo() {
  }
}
