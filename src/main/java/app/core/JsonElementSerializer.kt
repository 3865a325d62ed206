package app.core

import kotlinx.serialization.KSerializer

/** The serializer of any JSON element (object, array, primitive or null). */
val JsonElementSerializer: KSerializer<JsonElement> = JsonElement.serializer()
