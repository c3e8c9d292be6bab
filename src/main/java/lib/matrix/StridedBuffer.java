/*
 * Adds nothing to the base view; the type alone marks buffer-backed storage.
 */
package lib.matrix;

/**
 * Matrix view over a buffer laid out row after row, each row stride entries long.
 */
public class StridedBuffer extends MatrixView {

    public StridedBuffer(final int stride) {
        super(stride);
    }
}
