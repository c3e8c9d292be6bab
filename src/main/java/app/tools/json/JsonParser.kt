package app.tools.json

import app.text.util.json.JsonNode
import org.json.JSONTokener

/**
 * Parses a json text (a project export) into its root [JsonNode].
 */
object JsonParser {

    /**
     * Throws org.json's JSONException when the text is not json.
     */
    @JvmStatic
    fun parse(text: String): JsonNode = JsonNode(JSONTokener(text).nextValue())
}
