/*
 * Serializes sets by building them in a HashSet, described to the format as a list of the
 * element's descriptor.
 */
package app.core

import java.util.HashSet

class HashSetSerializer<T : Any> constructor(elementSerializer: ClassSerializer<T>) :
    CollectionBuilderSerializer<T, Set<T>, HashSet<T>>(elementSerializer) {
    private val listDescriptor: PrimitiveListDescriptor =
        PrimitiveListDescriptor(elementSerializer.descriptor, 2)

    override val descriptor: SerialDescriptorHolder get() = listDescriptor

    override fun builder(): HashSet<T> = HashSet()

    override fun HashSet<T>.builderSize(): Int = size

    override fun HashSet<T>.checkCapacity(size: Int) {
    }

    override fun Set<T>.toBuilder(): HashSet<T> = HashSet(this)

    override fun HashSet<T>.toResult(): Set<T> = this

    /**
     * Ignores index because a set has no positions. A duplicate is dropped, so decoding [a, a]
     * yields a one-element set.
     */
    override fun HashSet<T>.insert(index: Int, element: T) {
        add(element)
    }
}
