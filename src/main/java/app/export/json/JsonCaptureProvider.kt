/*
 * Serves capture lookups from the JSON document held by the ProjectReader, but only loadCapture
 * and observeCapture return data; every other CaptureStore method throws JsonProviderException.
 * Both working methods return a JsonRowCursor whose fillRows runs while the cursor is being built.
 * fillRows finds the first "project" node whose "id" equals the requested id and yields at most
 * one single-column row holding a Long. The companion helpers walk from a project node to its
 * environment and then to its room, and JsonConfigurationProvider also uses them when looking up
 * rooms.
 */
package app.export.json

import app.configuration.accessory.lines.LinesSaveService
import app.data.db.DbCursor
import app.export.json.version.ProjectReader
import app.export.json.version.ReaderHolder
import app.storage.repo.CaptureStore
import app.text.util.Pair2
import app.text.util.model.DrawingResults
import com.talrerel.quadenix.core.util.json.JsonProviderException
import app.text.util.json.JsonNode
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

class JsonCaptureProvider(provider: ProjectReader) : ReaderHolder(provider), CaptureStore {

    override fun findCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, id: Long): List<Long> {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun loadCapturesByIds(type: BaseCapture.CaptureType, ids: List<Long>): DbCursor {
        throw JsonProviderException("Not implemented in json provider !")
    }

    /**
     * Yields the id of the matched project's environment room in column 0; for example, project id
     * 7 whose room has id 12 gives one row [12]. No matching project gives an empty cursor, while
     * a room whose id reads as null throws NullPointerException at the !! while the cursor is
     * created.
     */
    override fun loadCapture(id: Long): DbCursor = object : JsonRowCursor() {

        override fun fillRows(result: MutableList<Map<Int, Any?>>) {
            val projects: List<JsonNode> = provider.json.children("project")
            val room: JsonNode? = projects.firstOrNull { it.firstChildAsLong("id") == id }?.let(::getRoom)
            if (room == null) return

            val map = mutableMapOf<Int, Any?>()
            map[0] = room.firstChildAsLong("id")!!
            result.add(map)
        }

        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            cursor.long(0, input[0])
        }

    }

    override fun loadCaptureByType(type: BaseCapture.CaptureType, id: Long): DbCursor {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun findAllCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun getCaptureByType(type: BaseCapture.CaptureType, id: Long): DbCursor {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun clearCaptures(type: BaseCapture.CaptureType, id: Long) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun deleteCapture(capture: BaseCapture) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun removeCapture(type: BaseCapture.CaptureType, id: Long) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun saveCapture(capture: BaseCapture, vararg savingModes: LinesSaveService.SavingMode) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun insertCaptureIds(captures: List<Pair2<Long, Long>>): List<Long> {
        throw JsonProviderException("Not implemented in json provider !")
    }

    /**
     * Yields the matched project's environment "server_capture" value in column 0. Each step of
     * the path is null-checked with ?., so a null at any step gives an empty cursor instead of an
     * exception.
     */
    override fun observeCapture(id: Long): DbCursor = object : JsonRowCursor() {

        override fun fillRows(result: MutableList<Map<Int, Any?>>) {
            val projects: List<JsonNode> = provider.json.children("project")
            val serverCaptureId: Long? = projects
                    .firstOrNull { it.firstChildAsLong("id") == id }?.firstChild("environment")?.firstChildAsLong("server_capture")
            if (serverCaptureId != null) {
                val map = mutableMapOf<Int, Any?>()
                map[0] = serverCaptureId
                result.add(map)
            }
        }

        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            cursor.long(0, input[0])
        }

    }

    override fun updateCaptureIds(captures: List<Pair2<Long, Long>>) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun observeCaptureByType(type: BaseCapture.CaptureType, id: Long): DbCursor {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun saveMask(capture: BaseCapture, results: DrawingResults) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    override fun loadMask(capture: BaseCapture) {
        throw JsonProviderException("Not implemented in json provider !")
    }

    companion object {

        fun getEnvironment(project: JsonNode): JsonNode {
            return project.firstChild("environment")
        }

        /**
         * getRoom goes through getEnvironment, so both read the same "environment" child of a
         * project node; findConfigurationById uses getEnvironment but reads the room itself with
         * firstChildOrNull.
         */
        fun getRoom(project: JsonNode): JsonNode {
            return getEnvironment(project).firstChild("room")
        }

    }

}
