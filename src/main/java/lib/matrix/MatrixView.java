/*
 * Keeps only the stride, fixed at construction, and subclasses name the storage kind. With stride
 * 5, element (2, 3) is at 2·5 + 3 = 13.
 */
package lib.matrix;

/**
 * A view of a matrix over flat storage, where consecutive rows sit a fixed number of entries
 * apart (the stride), so element (row, i) is at row·stride + i.
 */
public abstract class MatrixView {

    private final int stride;

    protected MatrixView(final int stride) {
        this.stride = stride;
    }

    /** Distance in entries between the starts of two consecutive rows. */
    public int getStride() {
        return stride;
    }
}
