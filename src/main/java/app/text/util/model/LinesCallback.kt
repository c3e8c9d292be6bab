package app.text.util.model

/**
 * What the lines editor hands back once the user has drawn the room's lines (the verticality
 * correction) over a room photo. The configurator only waits for it to refresh its screens; it
 * reads none of its content.
 */
interface LinesCallback
