package app.text.util.model

/**
 * What the mask editor hands back once the user has painted a mask over a room photo: the mask
 * as a file and as the string the 3D engine reads. Either may be missing when no mask was drawn.
 *
 * @param maskPath the file the mask image was written to
 * @param maskAsString the mask as the 3D engine reads it
 */
class DrawingResults(val maskPath: String?, val maskAsString: String?)
