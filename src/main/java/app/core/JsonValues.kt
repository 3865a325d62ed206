package app.core

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/** Plain-function forms of the kotlinx JsonPrimitive readers. */
object JsonValues {
    fun intOrNull(primitive: JsonPrimitive): Int? = primitive.intOrNull

    /** The primitive's text, or null for JsonNull. */
    fun contentOrNull(primitive: JsonPrimitive): String? = primitive.contentOrNull

    fun booleanOrNull(primitive: JsonPrimitive): Boolean? = primitive.booleanOrNull
}
