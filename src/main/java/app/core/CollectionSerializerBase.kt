/*
 * Adapts an element serializer to collection encoding. Serializing writes the value's size, then
 * pulls exactly that many elements from its iterator. Decoding reads each element with the loader
 * and passes it to the subclass's insert on a mutable builder.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder

internal abstract class CollectionSerializerBase<Element : Any?, Collection : Any?, Builder : Any>(
    val loader: KSerializer<Element>
) : ElementCollectionSerializer<Element, Collection, Builder>() {
    abstract fun insert(builder: Builder, index: Int, value: Element)

    final override fun decodeElements(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int) {
        // Bulk decoding needs the element count up front, so a negative size fails with
        // IllegalArgumentException.
        require(size >= 0) { "Size must be known in advance when using READ_ALL" }
        for (index in 0 until size) {
            readElement(decoder, startIndex + index, builder)
        }
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder) {
        insert(
            builder,
            index,
            decoder.decodeSerializableElement(descriptor, index, loader, null)
        )
    }

    override fun serialize(encoder: Encoder, value: Collection) {
        val size = value.sizeOf()
        val composite = encoder.beginCollection(descriptor, size)
        val iterator = value.elementIterator()
        for (index in 0 until size) {
            // Indices run from 0 until size, so an iterator that yields fewer than size elements
            // fails on next().
            composite.encodeSerializableElement(descriptor, index, loader, iterator.next())
        }
        composite.endStructure(descriptor)
    }
}
