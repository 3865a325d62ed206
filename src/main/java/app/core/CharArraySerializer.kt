/*
 * Serializes CharArray values one element at a time. Writing encodes each char under its own
 * index, and reading appends each decoded char to a CharArrayBuilder.
 */
package app.core

import kotlinx.serialization.encoding.CompositeDecoder as Decoder
import kotlinx.serialization.encoding.CompositeEncoder as ElementEncoder

object CharArraySerializer : PrimitiveArraySerializer<Char, CharArray, CharArrayBuilder>(CharSerializer) {
    override fun size(collection: CharArray) = collection.size

    override fun readElement(decoder: Decoder, index: Int, builder: CharArrayBuilder) {
        val element = decoder.decodeCharElement(descriptor, index)
        // Capacity is ensured before the store, so the post-incremented position indexes into the
        // buffer.
        builder.ensureCapacity()
        builder.buffer[builder.position++] = element
    }

    /**
     * The builder reuses content as its buffer with position at its end, so decoded chars are
     * appended after the existing ones.
     */
    override fun toBuilder(content: CharArray) =
        CharArrayBuilder().apply {
            buffer = content
            position = content.size
            ensureCapacity(10)
        }

    override fun empty() = CharArray(0)

    override fun writeContent(
        encoder: ElementEncoder,
        content: CharArray,
        size: Int
    ) = repeat(size) {
        encoder.encodeCharElement(descriptor, it, content[it])
    }
}
