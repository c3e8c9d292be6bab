/*
 * Adds nothing to the base view; the type alone marks grid-backed storage.
 */
package lib.matrix;

/**
 * Matrix view over a grid of cells laid out row after row, each row stride entries long.
 */
public class StridedGrid extends MatrixView {

    public StridedGrid(final int stride) {
        super(stride);
    }
}
