/*
 * Plain setters keep the page image and its name independent of each other; neither disposes the
 * Pixmap it replaces.
 */
package app.engine.scene.view.gdx.flooring.crop;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * The white page the crop works on: its image and the name of the page shown.
 */
public class CropConfig {

  /**
   * Image of the current page; kept when a new page is selected without an image.
   */
  public Pixmap page;

  /**
   * Name of the selected page.
   */
  public String selectedPage;

  public void setPage(final Pixmap page) {
    this.page = page;
  }

  public void selectPage(final String name) {
    this.selectedPage = name;
  }
}
