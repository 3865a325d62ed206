/*
 * Serializes kotlin.uuid.Uuid values as strings. The descriptor declares a STRING primitive,
 * serialize writes the value's toString form and deserialize parses that form back. The companion
 * extension lets callers ask Uuid for its serializer and get this object.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Uuid as its standard hex-and-dash string (the serialization library on the class path predates one). */
@OptIn(ExperimentalUuidApi::class)
object UuidSerializer : KSerializer<Uuid> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.uuid.Uuid", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Uuid) = encoder.encodeString(value.toString())

    /**
     * Uuid.parse throws IllegalArgumentException when the decoded string is not a valid UUID, so
     * malformed input fails the decode.
     */
    override fun deserialize(decoder: Decoder): Uuid = Uuid.parse(decoder.decodeString())
}

@OptIn(ExperimentalUuidApi::class)
fun Uuid.Companion.serializer(): KSerializer<Uuid> = UuidSerializer
