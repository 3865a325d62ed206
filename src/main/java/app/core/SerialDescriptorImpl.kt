/*
 * Describes one serializable type for kotlinx.serialization. The builder's element names,
 * descriptors, annotations and optional flags are copied into arrays indexed by element position.
 * Index lookups read those arrays directly, while lookup by name goes through a map built from the
 * same name array. Equality checks the serial name, type parameters, element count, and each
 * element descriptor's serial name and kind. The hash is computed once, on first use.
 */
package app.core

import kotlin.Lazy
import kotlinx.serialization.descriptors.SerialKind

class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptorHolder>,
    builder: SerialDescriptorBuilder
) : SerialDescriptorHolder, CachedNames {

    override val annotations: List<Annotation> = builder.annotations

     val elementNamesSet: HashSet<String> = builder.elementNames.toHashSet()

     val elementNamesArray: Array<String> = builder.elementNames.toTypedArray()

     val elementDescriptors = builder.elementDescriptors.compactArray()

     val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()

     val elementOptional: BooleanArray = builder.elementOptional.toBooleanArray()

     /**
      * Maps each element name to its position. If a name appears twice, associateBy keeps the
      * later index.
      */
     val indexByName = elementNamesArray.withIndex().associateBy({ it.value }, { it.index })

     val typeParameterDescriptors = typeParameters.compactArray()

    override val serialNames: Set<String>
        get() = elementNamesSet

    override val isNullable: Boolean
        get() = false

    override val isInline: Boolean
        get() = false

    // -3 marks a name that has no element.
    override fun getElementIndex(name: String): Int = indexByName[name] ?: -3

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): SerialDescriptorHolder =
        elementDescriptors[index]

    override fun getElementName(index: Int): String = elementNamesArray[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override fun equals(other: Any?): Boolean { return when {
        this === other -> true
        other !is SerialDescriptorImpl -> false
        serialName != other.serialName -> false
        // contentEquals compares type parameter descriptors pairwise with their own equals, so
        // their order matters.
        !typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) -> false
        elementsCount != other.elementsCount -> false
        else -> {
            // Elements are compared only by their descriptors' serialName and kind. Element names,
            // annotations and optional flags do not affect equality, and nested descriptors'
            // equals is never called here.
            for (index in 0 until elementsCount) {
                if (getElementDescriptor(index).serialName != other.getElementDescriptor(index).serialName) return false
                if (getElementDescriptor(index).kind != other.getElementDescriptor(index).kind) return false
            }
            true
        }
    } }

     /**
      * Caches the hash because every input is fixed at construction. Kotlin's default lazy mode is
      * synchronized, so concurrent first calls compute it once.
      */
     val hashCodeLazy: Lazy<Int> = lazy {
        hashCodeImpl(this, typeParameterDescriptors)
    }

    override fun hashCode(): Int = hashCodeLazy.value

    /**
     * For serialName Point with elements x and y whose descriptors are named kotlin.Int, this
     * yields "Point(x: kotlin.Int, y: kotlin.Int)".
     */
    override fun toString(): String =
        (0 until elementsCount).joinToString(", ", "$serialName(", ")") { i ->
            "${getElementName(i)}: ${getElementDescriptor(i).serialName}"
        }
}
