package app.core

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors

/** Collects a class descriptor's elements (name, descriptor, annotations, optionality) in declaration order. */
class SerialDescriptorBuilder(val serialName: String) {
    var annotations: List<Annotation> = emptyList()

    val elementNames: MutableList<String> = ArrayList()
    private val uniqueNames: MutableSet<String> = HashSet()
    val elementDescriptors: MutableList<SerialDescriptorHolder> = ArrayList()
    val elementAnnotations: MutableList<List<Annotation>> = ArrayList()
    val elementOptional: MutableList<Boolean> = ArrayList()

    /** Adds an element; a name may be registered once only. */
    fun element(
        elementName: String,
        descriptor: SerialDescriptorHolder,
        annotations: List<Annotation> = emptyList(),
        isOptional: Boolean = false,
    ) {
        require(uniqueNames.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames += elementName
        elementDescriptors += descriptor
        elementAnnotations += annotations
        elementOptional += isOptional
    }
}

/** A descriptor that keeps the set of its element names. */
interface CachedNames {
    val serialNames: Set<String>
}

private val EMPTY_DESCRIPTOR_ARRAY: Array<SerialDescriptorHolder> = arrayOf()

/** The descriptors as an array, one shared empty array for none. */
fun List<SerialDescriptorHolder>?.compactArray(): Array<SerialDescriptorHolder> =
    if (isNullOrEmpty()) EMPTY_DESCRIPTOR_ARRAY else toTypedArray()

/** Hash of a descriptor from its name, type parameters and its elements' names and kinds. */
fun hashCodeImpl(descriptor: SerialDescriptor, typeParams: Array<out SerialDescriptor>): Int {
    var result = descriptor.serialName.hashCode()
    result = 31 * result + typeParams.contentHashCode()
    val elements = descriptor.elementDescriptors
    val namesHash = elements.fold(1) { hash, element -> 31 * hash + element.serialName.hashCode() }
    val kindHash = elements.fold(1) { hash, element -> 31 * hash + element.kind.hashCode() }
    result = 31 * result + namesHash
    result = 31 * result + kindHash
    return result
}
