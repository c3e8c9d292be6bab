/*
 * Adds nothing to the base view; the type alone marks table-backed storage.
 */
package lib.matrix;

/**
 * Matrix view over a table of rows laid out row after row, each row stride entries long.
 */
public class StridedTable extends MatrixView {

    public StridedTable(final int stride) {
        super(stride);
    }
}
