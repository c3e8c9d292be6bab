/*
 * Passes the photo to the engine's frozen-frame capture. When the engine refuses it, the command
 * throws, reporting that the view is not in freeze mode.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import com.badlogic.gdx.graphics.Pixmap;
import command.Command;

/**
 * Hands the room photo of a capture, with its saved mask, to the frozen frame of the mask editor.
 * Fails when the view is not in freeze mode, as loading a mask does.
 */
public class SetMaskPhotoCommand extends Command {

  /** The capture's photo. */
  public Pixmap pixmap;

  /** The capture's saved mask, as the capture stores it; null when it has none yet. */
  public String mask;

  public SetMaskPhotoCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetMaskPhoto";
    recordable = false;
  }

  @Override
  public void apply() {
    // A null pixmap is passed on as it is; the engine's answer alone decides success.
    if (!engine.captureFrozenFrame(pixmap)) {
      throw new RuntimeException("Not in Freeze mode");
    }
  }
}
