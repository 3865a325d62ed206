package app.core

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object ComicStateParser {
    /** The label of a "state" value, number or text; "" when missing or unknown. */
    fun parse(element: JsonElement?): String =
        ComicState.fromValue((element as? JsonPrimitive)?.contentOrNull.orEmpty()).label
}
