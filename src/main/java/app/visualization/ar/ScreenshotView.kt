/*
 * The callbacks a screenshot screen implements: it is told when a screenshot is saved, given an
 * effect's output file, and asked to show or hide the generator tools.
 */
package app.visualization.ar

import java.io.File

/**
 * A screen that shows the configurator's screenshots: the one just saved, the result of an
 * effect, and the screenshot generator (Ralralix) tools over it.
 */
interface ScreenshotView {
    fun onScreenshotSaved()
    fun showEffectResult(effectResult: File)
    fun showRalralix()
    fun hideRalralix()
}
