/*
 * Holds where a byte block sits, as a start offset, an exclusive end offset and a central
 * directory offset, along with the block bytes. It overrides equals, hashCode and toString because
 * the data class defaults would not treat the array by content.
 */
package app.core

internal data class SigningBlockLocation(
    val startOffset: Int,
    val block: ByteArray,
    val endOffsetExclusive: Int,
    val centralDirectoryOffset: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SigningBlockLocation) return false
        if (startOffset != other.startOffset) return false
        if (endOffsetExclusive != other.endOffsetExclusive) return false
        if (centralDirectoryOffset != other.centralDirectoryOffset) return false
        // The block is compared by reference.
        if (block != other.block) return false
        return true
    }

    override fun hashCode(): Int {
        var result = startOffset
        result = 31 * result + endOffsetExclusive
        result = 31 * result + centralDirectoryOffset
        // The array's contents are hashed, so two instances that share one block reference get
        // equal hashes. The fields are combined with multiplier 31 in the order start, end,
        // central directory, block.
        result = 31 * result + block.contentHashCode()
        return result
    }

    override fun toString(): String =
        "SecurityV3ApkSigningBlockLocation(startOffset=$startOffset, endOffsetExclusive=$endOffsetExclusive, " +
            "centralDirectoryOffset=$centralDirectoryOffset, block=${block.contentToString()})"
}
