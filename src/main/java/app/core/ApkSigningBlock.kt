/*
 * Finds and splits the APK Signing Block in an APK's bytes, reading every number little-endian.
 * ZipEndRecordLocator finds the ZIP end record, follows its central directory offset back to the
 * block's footer and returns only the pairs section. SigningBlockPairParser cuts that section into
 * ID-value pairs, and ByteStreamReader walks the length-prefixed records inside a pair's value.
 * Each malformed input ends in an IllegalArgumentException whose message is a short code.
 */
package app.core

/** Where the APK Signing Block sits: before the ZIP central directory, found through the end record. */
class ZipEndRecord(val centralDirectoryOffset: Long, val block: ByteArray)

object ZipEndRecordLocator {
    private const val END_RECORD_SIZE = 22
    private const val MAGIC = "APK Sig Block 42"

    /** Finds the end-of-central-directory record and returns the pairs section of the APK Signing Block. */
    fun locate(bytes: ByteArray): ZipEndRecord {
        // Scans backward from the last offset where a 22-byte record fits, reaching up to 0xFFFF
        // bytes further to allow for the record's trailing comment. It takes the first offset
        // whose signature matches and whose comment length, read at +20, ends exactly at the end
        // of the file.
        val end = (bytes.size - END_RECORD_SIZE downTo maxOf(0, bytes.size - END_RECORD_SIZE - 0xFFFF)).firstOrNull { at ->
            uint32(bytes, at) == 0x06054b50L && at + END_RECORD_SIZE + uint16(bytes, at + 20) == bytes.size
        } ?: throw IllegalArgumentException("APK_ZIP_END_RECORD_MISSING")
        val centralDirectory = uint32(bytes, end + 16)
        if (centralDirectory < 32 || centralDirectory > end) throw IllegalArgumentException("APK_SIG_BLOCK_MISSING")
        val footer = centralDirectory.toInt() - 24
        if (String(bytes, footer + 8, 16, Charsets.US_ASCII) != MAGIC) throw IllegalArgumentException("APK_SIG_BLOCK_MISSING")
        val size = uint64(bytes, footer)
        // The size counts everything after the leading 8-byte size field. With the central
        // directory at 1000 and a size of 100, the block starts at 892, bytes 892 to 899 must
        // repeat 100, and the pairs run from 900 to the footer at 976.
        val start = centralDirectory - size - 8
        if (size < 24 || start < 0 || uint64(bytes, start.toInt()) != size) throw IllegalArgumentException("APK_SIG_BLOCK_SIZE_INVALID")
        return ZipEndRecord(centralDirectory, bytes.copyOfRange(start.toInt() + 8, footer))
    }

    internal fun uint16(bytes: ByteArray, at: Int): Int = (bytes[at].toInt() and 0xFF) or ((bytes[at + 1].toInt() and 0xFF) shl 8)

    internal fun uint32(bytes: ByteArray, at: Int): Long = (0..3).fold(0L) { value, i -> value or ((bytes[at + i].toLong() and 0xFF) shl (8 * i)) }

    internal fun uint64(bytes: ByteArray, at: Int): Long = uint32(bytes, at) or (uint32(bytes, at + 4) shl 32)
}

class SigningBlockPair(val id: Long, val value: ByteArray)

class SigningBlockPairs(val pairs: List<SigningBlockPair>)

/** Splits the signing block into its ID-value pairs: each a uint64 length, a uint32 ID and the value. */
object SigningBlockPairParser {
    fun parse(block: ByteArray): SigningBlockPairs {
        val pairs = mutableListOf<SigningBlockPair>()
        var at = 0
        while (at < block.size) {
            if (block.size - at < 12) throw IllegalArgumentException("APK_SIG_BLOCK_PAIR_INVALID")
            val length = ZipEndRecordLocator.uint64(block, at)
            // Length covers the 4-byte ID plus the value and must fit after its own 8 bytes. For
            // example, length 10 at offset 0 gives a 6-byte value at 12 to 17, and the next pair
            // starts at 18.
            if (length < 4 || length > block.size - at - 8) throw IllegalArgumentException("APK_SIG_BLOCK_PAIR_INVALID")
            val id = ZipEndRecordLocator.uint32(block, at + 8)
            pairs.add(SigningBlockPair(id, block.copyOfRange(at + 12, at + 8 + length.toInt())))
            at += 8 + length.toInt()
        }
        return SigningBlockPairs(pairs)
    }
}

/** Reads the little-endian, uint32-length-prefixed records of a signature scheme block. */
class ByteStreamReader(private val bytes: ByteArray) {
    var offset: Int = 0
        private set

    fun readInt(): Int {
        if (bytes.size - offset < 4) throw IllegalArgumentException("APK_SIG_RECORD_TRUNCATED")
        return ZipEndRecordLocator.uint32(bytes, offset).toInt().also { offset += 4 }
    }

    fun readBlock(): ByteArray {
        val length = readInt()
        if (length < 0 || length > bytes.size - offset) throw IllegalArgumentException("APK_SIG_RECORD_TRUNCATED")
        return bytes.copyOfRange(offset, offset + length).also { offset += length }
    }

    /** Every byte must have been read. */
    fun finish() {
        if (offset != bytes.size) throw IllegalArgumentException("APK_SIG_RECORD_TRAILING_BYTES")
    }
}
