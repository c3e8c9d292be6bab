/*
 * RxJava Action that saves one capture through CaptureStore.saveCapture, spreading the SavingMode
 * array into its vararg; an empty array passes no mode.
 */
package app.configuration.accessory.environment

import app.configuration.accessory.lines.LinesSaveService.SavingMode
import app.storage.repo.CaptureStore
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import io.reactivex.rxjava3.functions.Action

/** Writes a room capture to the environments' store, with the parts of it [savingModes] name. */
class SaveBaseCaptureAction(
    private val environments: CaptureStore,
    private val capture: BaseCapture,
    private val savingModes: Array<SavingMode>
) : Action {
    override fun run() {
        environments.saveCapture(capture, *savingModes)
    }
}
