package app.editor.actions;

import com.badlogic.gdx.graphics.Pixmap;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to load an image in {@link app.ui.lineeditor.LineEditor}. */
public class LineEditorLoadCommand extends Command {
  /**
   * Image to load.
   */
  public Pixmap image;
  /**
   * Image name, to be set onto the line editor when loaded.
   */
  public String imageName;

  /**
   * Inits the {@link LineEditorLoadCommand}.
   *
   * @param run Will run this command.
   */
  public LineEditorLoadCommand(final ViewerEngine run) {
    super(run);
    name = "CmdLineEditorLoad";
  }

  @Override
  public void apply() {
    // With no image nothing is loaded and the name is not set either.
    final Pixmap finalImage = image;
    if (finalImage != null) {
      engine.flooringConfig.loadImage(finalImage);
      engine.flooringConfig.setImageName(imageName);
    }
  }

  @Override
  public void undo() {

  }
}
