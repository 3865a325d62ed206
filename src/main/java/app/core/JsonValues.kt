package app.core

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/** Plain-function forms of the kotlinx JsonPrimitive readers. */
object JsonValues {
    fun intOrNull(primitive: JsonPrimitive): Int? = primitive.intOrNull

    /** The primitive's text, or null for JsonNull. */
    fun contentOrNull(primitive: JsonPrimitive): String? = primitive.contentOrNull

    fun booleanOrNull(primitive: JsonPrimitive): Boolean? = primitive.booleanOrNull

    /** The primitive's text, or null for JsonNull. */
    fun asString(primitive: JsonPrimitive): String? = primitive.contentOrNull

    /** A JSON number (not a quoted one), or null. */
    fun asNumber(primitive: JsonPrimitive): Number? = if (primitive.isString) null else primitive.longOrNull ?: primitive.doubleOrNull

    /** A JSON boolean (not a quoted one), or null. */
    fun asBoolean(primitive: JsonPrimitive): Boolean? = if (primitive.isString) null else primitive.booleanOrNull
}
