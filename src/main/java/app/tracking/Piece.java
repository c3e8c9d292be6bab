/*
 * Only the orientation is exposed; callers need nothing else from a piece.
 */
package app.tracking;

/**
 * A tracked surface piece (an AR plane) that the flooring shows; its orientation tells floors
 * from walls.
 */
public interface Piece {

    PlaneOrientation getOrientation();
}
