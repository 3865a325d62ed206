/*
 * Provides kotlinx.serialization building blocks for collections and primitive arrays: a list
 * descriptor, a builder-based collection serializer and a primitive-array serializer. Both decode
 * paths first ask decodeSequentially: when the format delivers elements in order with a known
 * count, the size is read once and exactly that many elements follow; otherwise decodeElementIndex
 * is called until DECODE_DONE, and each element lands at the index the format reports. Encoding
 * writes the size, then every element in order. Subclasses supply the builder type and how
 * elements are read, inserted and written.
 */
package app.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeCollection

typealias ClassSerializer<T> = KSerializer<T>

/** A list-like descriptor: one element kind, elements named by their index. */
interface SerialDescriptorHolder : SerialDescriptor

/** List descriptor over [elementDescriptor]; kind 0 names a primitive array, 1 an ArrayList, 2 a HashSet, else a LinkedHashSet. */
@OptIn(ExperimentalSerializationApi::class)
class PrimitiveListDescriptor(val elementDescriptor: SerialDescriptor, kind: Int) : SerialDescriptorHolder {
    /**
     * For kind 0 the name is derived from the element's: an element named kotlin.Int gives
     * kotlin.IntArray. Every kind other than 0, 1 and 2, negatives included, falls to
     * LinkedHashSet.
     */
    override val serialName: String = when (kind) {
        0 -> elementDescriptor.serialName + "Array"
        1 -> "kotlin.collections.ArrayList"
        2 -> "kotlin.collections.HashSet"
        else -> "kotlin.collections.LinkedHashSet"
    }
    override val kind: SerialKind get() = StructureKind.LIST
    /**
     * One element slot serves every position, so getElementDescriptor ignores its index and
     * returns the same descriptor for all of them.
     */
    override val elementsCount: Int get() = 1
    override fun getElementName(index: Int): String = index.toString()
    /**
     * Names are decimal indexes, so "3" maps back to 3; any name that is not an integer throws.
     */
    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid list index")
    override fun isElementOptional(index: Int): Boolean = false
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptor
}

/** Decodes a collection element by element into a mutable builder, then turns the builder into the result. */
abstract class ElementCollectionSerializer<Element, Collection, Builder> : KSerializer<Collection> {
    abstract fun builder(): Builder
    abstract fun Builder.builderSize(): Int
    abstract fun Builder.toResult(): Collection
    abstract fun Collection.toBuilder(): Builder
    abstract fun Builder.checkCapacity(size: Int)
    abstract fun Collection.sizeOf(): Int
    abstract fun Collection.elementIterator(): Iterator<Element>
    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder)
    abstract fun decodeElements(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int)

    /** Decodes onto [previous] (when given) and returns the merged collection. */
    fun merge(decoder: Decoder, previous: Collection?): Collection {
        // Decoding onto a previous collection starts from its contents, and startIndex is their
        // count, so new elements follow the old ones: with 2 previous elements, 3 decoded ones go
        // to indexes 2, 3 and 4.
        val builder = previous?.toBuilder() ?: builder()
        val startIndex = builder.builderSize()
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                val size = decodeCollectionSize(descriptor)
                builder.checkCapacity(size)
                decodeElements(this, builder, startIndex, size)
            } else {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    // Indexes reported by the format are shifted by startIndex too, so merging
                    // behaves the same on both paths.
                    readElement(this, startIndex + index, builder)
                }
            }
        }
        return builder.toResult()
    }

    override fun deserialize(decoder: Decoder): Collection = merge(decoder, null)
}

/** Serializer of a Kotlin collection whose elements [elementSerializer] handles. */
abstract class CollectionBuilderSerializer<Element, Collection : kotlin.collections.Collection<Element>, Builder>(
    private val elementSerializer: KSerializer<Element>
) : ElementCollectionSerializer<Element, Collection, Builder>() {
    abstract fun Builder.insert(index: Int, element: Element)

    override fun Collection.sizeOf(): Int = size
    override fun Collection.elementIterator(): Iterator<Element> = iterator()

    override fun decodeElements(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int) {
        // decodeCollectionSize returns -1 when a format cannot tell the size up front; that case
        // is rejected here instead of reading no elements.
        require(size >= 0) { "Size must be known in advance when using READ_ALL" }
        for (index in 0 until size) readElement(decoder, startIndex + index, builder)
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder) {
        builder.insert(index, decoder.decodeSerializableElement(descriptor, index, elementSerializer))
    }

    override fun serialize(encoder: Encoder, value: Collection) {
        // The size is written before the elements so that sequential formats can read it back as
        // the count for decodeElements.
        encoder.encodeCollection(descriptor, value.size) {
            value.forEachIndexed { index, element -> encodeSerializableElement(descriptor, index, elementSerializer, element) }
        }
    }
}

/** Growable buffer a primitive array is collected in; toArray copies out the filled part. */
abstract class PrimitiveArrayBuffer {
    abstract fun toArray(): Any
    abstract fun currentSize(): Int
    abstract fun ensureCapacity(required: Int)
}

/** Growable buffer a primitive array is decoded into. */
abstract class PrimitiveArrayBuilder<Array> {
    abstract val position: Int
    abstract fun ensureCapacity(requiredCapacity: Int = position + 1)
    abstract fun build(): Array
}

class CharArrayBuilder : PrimitiveArrayBuilder<CharArray>() {
    var buffer: CharArray = CharArray(0)
    override var position: Int = 0

    override fun ensureCapacity(requiredCapacity: Int) {
        // Capacity at least doubles, which keeps repeated appends cheap: an empty buffer needing 1
        // grows to 1, and a buffer of 4 needing 5 grows to 8.
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    /**
     * Only the first position chars are copied out, so spare capacity never leaks into the result;
     * with position 0 the result is an empty array.
     */
    override fun build(): CharArray = buffer.copyOf(position)
}

/** Serializer of a primitive array ([Array]) whose elements [primitiveSerializer] describes. */
abstract class PrimitiveArraySerializer<Element, Array, Builder : PrimitiveArrayBuilder<Array>>(
    primitiveSerializer: KSerializer<Element>
) : KSerializer<Array> {
    final override val descriptor: SerialDescriptor = PrimitiveListDescriptor(primitiveSerializer.descriptor, 0)

    abstract fun size(collection: Array): Int
    abstract fun toBuilder(content: Array): Builder
    abstract fun empty(): Array
    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder)
    abstract fun writeContent(encoder: CompositeEncoder, content: Array, size: Int)

    override fun serialize(encoder: Encoder, value: Array) {
        val size = size(value)
        encoder.encodeCollection(descriptor, size) { writeContent(this, value, size) }
    }

    override fun deserialize(decoder: Decoder): Array {
        // Each call starts from a fresh empty array, so unlike merge nothing earlier is kept.
        val builder = toBuilder(empty())
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                val size = decodeCollectionSize(descriptor)
                builder.ensureCapacity(size)
                for (index in 0 until size) readElement(this, index, builder)
            } else {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    // Indexes are used exactly as the format reports them, with no offset, because
                    // decoding always starts empty.
                    readElement(this, index, builder)
                }
            }
        }
        return builder.build()
    }
}
