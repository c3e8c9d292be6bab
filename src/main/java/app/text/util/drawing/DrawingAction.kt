package app.text.util.drawing

/**
 * One step drawn in the capture editor (a line or a mask stroke on the photo). The project
 * controller keeps the editor's steps so the screens can follow them; nothing reads a step's
 * content there.
 */
interface DrawingAction
