package app.storage.repo

import app.configuration.accessory.lines.LinesSaveService
import app.data.db.DbCursor
import app.text.util.Pair2
import app.text.util.model.DrawingResults
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Storage for configuration captures.
 */
interface CaptureStore {

    /**
     * Loads capture [id].
     */
    fun loadCapture(id: Long): DbCursor

    /**
     * Observes capture [id].
     */
    fun observeCapture(id: Long): DbCursor

    /**
     * Loads captures of [type] matching [ids].
     */
    fun loadCapturesByIds(type: BaseCapture.CaptureType, ids: List<Long>): DbCursor

    /**
     * Fetches captures of [type] of configuration [configurationId].
     */
    fun getCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor

    /**
     * Saves [capture] and its [lines].
     */
    fun saveCapture(capture: BaseCapture, vararg lines: LinesSaveService.SavingMode)

    /**
     * Deletes [capture].
     */
    fun deleteCapture(capture: BaseCapture)

    /**
     * Observes captures of [type] for configuration [configurationId].
     */
    fun observeCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor

    /**
     * Removes capture [id] of [type].
     */
    fun removeCapture(type: BaseCapture.CaptureType, id: Long)

    /**
     * Stores captures of [type] for [parentId] and returns their ids.
     */
    fun findCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, parentId: Long): List<Long>

    /**
     * Finds ids of captures of [type] matching [captures].
     */
    fun findAllCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>

    /**
     * Links projects to server captures (project id, capture id) and returns the new link ids.
     */
    fun insertCaptureIds(ids: List<Pair2<Long, Long>>): List<Long>

    /**
     * Clears captures of [type] associated to configuration [configurationId].
     */
    fun clearCaptures(type: BaseCapture.CaptureType, configurationId: Long)

    /**
     * Fetches a cursor that loads captures of [type] of configuration [configurationId].
     */
    fun loadCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor

    /**
     * Updates captures with the given id pairs.
     */
    fun updateCaptureIds(ids: List<Pair2<Long, Long>>)

    /**
     * Stores the mask drawn over [capture] in place of its previous one, and gives it to [capture].
     */
    fun saveMask(capture: BaseCapture, results: DrawingResults)

    /**
     * Gives [capture] its stored mask, if it has one.
     */
    fun loadMask(capture: BaseCapture)
}
