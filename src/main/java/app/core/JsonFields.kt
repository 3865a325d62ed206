package app.core

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

typealias JsonElement = kotlinx.serialization.json.JsonElement
typealias JsonArray = kotlinx.serialization.json.JsonArray
typealias JsonPrimitive = kotlinx.serialization.json.JsonPrimitive

/** The primitive's text, or null for JsonNull. */
fun JsonPrimitive.asStringOrNull(): String? = contentOrNull

/** The primitive as an Int (number or numeric text), or null. */
fun JsonPrimitive.asIntOrNull(): Int? = intOrNull

/** true/false (also as text), or null for anything else. */
fun JsonPrimitive.asBooleanOrNull(): Boolean? = booleanOrNull

fun JsonPrimitive.stringOrNull(): String? = contentOrNull

fun JsonPrimitive.booleanOrNull(): Boolean? = booleanOrNull

/** A numeric primitive (not quoted text) as a Number, or null. */
fun JsonPrimitive.numberOrNull(): Number? = if (isString) null else doubleOrNull
