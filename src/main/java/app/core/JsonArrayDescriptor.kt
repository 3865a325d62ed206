package app.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Descriptor for [JsonArray]: the list descriptor of [JsonElement] under the JsonArray serial name.
 */
@OptIn(ExperimentalSerializationApi::class)
object JsonArrayDescriptor : SerialDescriptor by ListSerializer(JsonElementSerializer).descriptor
{
    // Only the serial name is overridden; every other descriptor member is delegated to the list
    // descriptor of JsonElement.
    override val serialName: String = "kotlinx.serialization.json.JsonArray"
}
