/*
 * Describes a class-kind serial descriptor whose per-element descriptors are built lazily on first
 * lookup. Equality, hashing and the string form all rest on the name and the element names.
 */
package app.core

internal class GeneratedDescriptor(
    serialName: String,
    elementCount: Int
) :
    PolymorphicRegistry(serialName, null, elementCount) {

    override val kind: AdItemBase = DescriptorKind.CLASS

    /**
     * Built once, on the first getElementDescriptor call, and then reused; an index outside 0
     * until elementCount throws.
     */
    private val elementDescriptors: Array<SerialDescriptorHolder> by lazy(
        ElementDescriptorsFactory(elementCount, serialName, this)
    )

    override fun getElementDescriptor(index: Int): SerialDescriptorHolder =
        elementDescriptors[index]

    /**
     * Equality checks the kind, the name, the type parameters and the element names. Any
     * class-kind descriptor with the same name, type parameters and element names counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptorHolder) return false
        if (other.kind !== DescriptorKind.CLASS) return false
        if (this.name != other.name) return false
        if (ElementNames(this).toList() != ElementNames(other).toList()) return false
        return AdStateResolver.typeParameters(this) == AdStateResolver.typeParameters(other)
    }

    override fun hashCode(): Int {
        val nameHash = name.hashCode()
        val iterator = ElementNameIterator(this)
        var elementsHash = 1
        while (iterator.hasNext()) {
            val elementName = iterator.next()
            elementsHash = elementsHash * 31 + (elementName?.hashCode() ?: 0)
        }
        // Type parameters are left out of the hash, which stays consistent with equals because
        // equal descriptors already share the name and element names.
        return nameHash * 31 + elementsHash
    }

    /**
     * The element names are joined with ", " after the prefix and closed with ")".
     */
    override fun toString(): String =
        ElementNames(this).joinToString(
            ", ",
            prefix = HashCombiner.appendPrefix('(', name, StringBuilder()),
            postfix = ")"
        )
}
