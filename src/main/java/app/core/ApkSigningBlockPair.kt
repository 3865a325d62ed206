package app.core

class ApkSigningBlockPair(
    val value: ByteArray,
    val id: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApkSigningBlockPair) return false
        if (id != other.id) return false
        // Compares array contents, so two pairs with equal bytes are equal
        // even in separate arrays, as hashCode also uses the contents.
        if (!value.contentEquals(other.value)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + value.contentHashCode()
        return result
    }

    override fun toString(): String =
        "SecurityV3ApkSigningBlockPair(id=$id, value=${value.contentToString()})"
}
