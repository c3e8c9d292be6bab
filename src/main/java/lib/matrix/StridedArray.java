/*
 * Adds nothing to the base view; only the type tells this storage kind apart.
 */
package lib.matrix;

/**
 * Matrix view over an array of values laid out row after row, each row stride entries long.
 */
public class StridedArray extends MatrixView {

    public StridedArray(final int stride) {
        super(stride);
    }
}
