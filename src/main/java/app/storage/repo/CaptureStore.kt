package app.storage.repo

import app.configuration.accessory.lines.LinesSaveService
import app.data.db.DbCursor
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Storage for configuration captures.
 */
internal interface CaptureStore {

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
    fun saveCapture(capture: BaseCapture, vararg lines: LinesSaveService.Line)

    /**
     * Deletes [capture].
     */
    fun deleteCapture(capture: BaseCapture)

    /**
     * Observes captures of [type] for configuration [configurationId].
     */
    fun observeCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor

    /**
     * Updates capture [id] of [type].
     */
    fun setCaptureRemoteId(type: BaseCapture.CaptureType, id: Long)

    /**
     * Inserts captures of [type] for [parentId] and returns their new ids.
     */
    fun insertCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, parentId: Long): List<Long>

    /**
     * Finds ids of captures of [type] matching [captures].
     */
    fun findCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>

    /**
     * Finds ids of captures for the given id pairs.
     */
    fun findAllCaptureIds(ids: List<Pair2<Long, Long>>): List<Long>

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
}
