/*
 * Counts requests per dialog type so several callers can share one dialog, which is hidden only
 * when its last request is released. open raises a count and shows the dialog on the first
 * request, closing other shown dialogs that held their last request. dismiss and decrement lower
 * counts, and close hides a dialog and drops its counts. open and dismiss change no count while
 * the host has a script.
 */
package app.configurator.model

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ControllerHolder
import com.talrerel.quadenix.core.utils.callbacks.Callback
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

class DialogManager : ControllerHolder() {

  /**
   * Re-entrant monitor, so the nested synchronized in open does not block itself.
   */
  val lock = Any()

  var isActive: Boolean = false
  var deferred: Boolean = false
  /**
   * Skip-list set: ordered by enum declaration, and it tolerates removals while dismissAll
   * iterates it.
   */
  val openDialogs: MutableSet<DialogType> = ConcurrentSkipListSet()
  val dialogCounts: MutableMap<DialogType, Int> = ConcurrentHashMap()
  /**
   * Cleared when the AR-help dialog closes, so later showLoading calls use plain LOADING until
   * reset.
   */
  var arHelpPending: Boolean = true

  enum class DialogType {
    CAPTURE,
    LOADING,
    LOADING_WITH_AR_HELP,
    MAXIMUM_CONFIG_REACHED,
    PRICE_DETAILS,
    PROCESSING,
    PROCESSING_CANCELABLE,
    PROJECT_NEEDS_CREATION,
    PROJECT_NEEDS_SAVING,
    PROJECT_SAVED,
    RATING,
    SAVING,
    SCREENSHOT,
    WHITE_PAGE_PHOTO,
  }

  /**
   * Releases one request per shown type, so a type requested twice stays shown.
   */
  fun dismissAll() {
    for (dialog in openDialogs) {
      dismiss(dialog)
    }
  }

  fun open(dialog: DialogType, callback: Callback?) {
    synchronized(lock) {
      this@DialogManager.withHost { host: ConfiguratorHost ->
        if (host.scriptController.script == null) {
          // Example: a second open of SAVING finds 1, stores 2 and shows nothing, so two dismisses
          // are then needed to hide it.
          val count: Int = this@DialogManager.dialogCounts[dialog] ?: 0
          this@DialogManager.dialogCounts[dialog] = count + 1
          // Only the first request for a dialog type actually shows it.
          if (count == 0) {
            if (this@DialogManager.isActive) {
              synchronized(this@DialogManager.lock) {
                for (id in this@DialogManager.openDialogs) {
                  if (id != dialog && this@DialogManager.decrement(id)) {
                    this@DialogManager.close(id)
                  }
                }
              }
            } else {
              this@DialogManager.deferred = true
            }
            val modelLoaded = this@DialogManager.withHost(ModelLoadedPredicate) ?: false
            AppController.current().showDialog(dialog, callback, modelLoaded)
            this@DialogManager.openDialogs.add(dialog)
          }
        }
      }
    }
  }

  /**
   * The AR-help variant is used only while arHelpPending is set and the mode uses the camera, and
   * it gets no callback.
   */
  fun showLoading(mode3d: Mode3d, callback: Callback?) {
    if (arHelpPending && mode3d.useCamera()) {
      open(DialogType.LOADING_WITH_AR_HELP, null)
    } else {
      open(
          DialogType.LOADING,
          object : Callback {
            override fun call() {
              synchronized(lock) {
                // Forgets every LOADING request before the caller's callback runs, so the next
                // showLoading shows it again.
                dialogCounts.remove(DialogType.LOADING)
                callback?.call()
              }
            }
          })
    }
  }

  fun showProcessing(cancelable: Boolean) {
    open(
        if (cancelable) DialogType.PROCESSING_CANCELABLE else DialogType.PROCESSING,
        null,
    )
  }

  fun showSaving() {
    open(DialogType.SAVING, null)
  }

  fun hasOpenDialogs(): Boolean {
    return !openDialogs.isEmpty()
  }

  override fun reset() {
    openDialogs.clear()
    dialogCounts.clear()
    arHelpPending = true
    deferred = false
    controller = null
  }

  fun onLoadingDone() {
    if (openDialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
      if (AppController.current().canDismissArHelp()) {
        dismiss(DialogType.LOADING_WITH_AR_HELP)
      }
    } else {
      dismiss(DialogType.LOADING)
    }
  }

  fun decrement(dialog: DialogType): Boolean {
    val count: Int = dialogCounts[dialog] ?: 0
    // A count of 0 or 1 counts as last. For example, 3 becomes 2 and returns false, while 1 or a
    // missing entry removes the key and returns true.
    val last = count <= 1
    val newCount = count - 1
    if (newCount > 0) {
      dialogCounts[dialog] = newCount
    } else {
      dialogCounts.remove(dialog)
    }
    return last
  }

  fun dismiss(dialog: DialogType) {
    if (isActive) {
      synchronized(lock) {
        this@DialogManager.withHost { host: ConfiguratorHost ->
          if (host.scriptController.script == null && decrement(dialog)) {
            close(dialog)
          }
        }
      }
    } else {
      deferred = true
    }
  }

  /**
   * Hides the dialog whatever its count and forgets all its requests.
   */
  fun close(dialog: DialogType) {
    if (dialog == DialogType.LOADING_WITH_AR_HELP) {
      arHelpPending = false
    }
    AppController.current().hideDialog(dialog)
    dialogCounts.remove(dialog)
    openDialogs.remove(dialog)
  }

  // For ConfiguratorHost.kt.
  /**
   * Marks a message dialog (one no task holds open) as shown: its request is not kept, so the
   * next open of the same type shows it again once the user closed this one.
   */
  fun notifyOpened(dialog: DialogType) {
    dialogCounts.remove(dialog)
    openDialogs.remove(dialog)
  }
}
