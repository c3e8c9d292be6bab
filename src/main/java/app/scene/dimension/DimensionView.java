/*
 * Interface for furniture that shows its own dimensions. update defaults to resetBounds, and
 * getFurniture defaults to an unchecked cast of the view itself, so an implementer that is not the
 * furniture must override getFurniture, as DimensionItem does.
 */
package app.scene.dimension;

import app.flooring.poi.Furniture2;

/**
 * A furniture that shows its dimensions; the loader updates each one once its parts are placed, and
 * changes to its look reset its bounds.
 *
 * @param <T> the furniture showing the dimensions
 */
public interface DimensionView<T extends Furniture2> {

    /**
     * Measures the furniture again and updates what it shows.
     */
    void resetBounds();

    /**
     * The furniture whose dimensions are shown; by default the view itself.
     */
    @SuppressWarnings("unchecked")
    default T getFurniture() {
        return (T) this;
    }

    /**
     * Called once the parts of the furniture are loaded and placed.
     */
    default void update() {
        resetBounds();
    }

    DimensionView asView();
}
