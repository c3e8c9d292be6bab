/*
 * The storage is zero-filled. The row count is not stored, so it is values.length / columns: for
 * example, 12 / 4 = 3.
 */
package lib.linalg;

/**
 * A rows × columns matrix of doubles stored row-major in one array: (row, col) is at
 * row·columns + col.
 */
public class DenseMatrix {

    public final int columns;
    public final double[] values;

    public DenseMatrix(final int rows, final int columns) {
        this.columns = columns;
        this.values = new double[rows * columns];
    }
}
