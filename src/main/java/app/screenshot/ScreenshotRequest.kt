package app.screenshot

import app.listeners.ActionListener
import app.utils.share.ShareType

/**
 * A screenshot asked of the configurator: its [type] (where the file goes) and the user [action]
 * that asked for it.
 */
class ScreenshotRequest(val type: ShareType, val action: ActionListener.Action?)
