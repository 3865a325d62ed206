package app.core

import okio.Buffer
import okio.ByteString

class HpackWriter(
    val out: Buffer
) {
  var dynamicTable: Array<Header?> = arrayOfNulls<Header>(8)

  /** Number of occupied entries in [dynamicTable]. */
  var entryCount: Int = 0

  /**
   * Entries fill the array from the end toward index 0. headIndex is the next free slot, and
   * headIndex + 1 holds the newest entry.
   */
  var headIndex: Int = dynamicTable.size - 1

  /** Smallest table size setting seen since the last emitted header block. */
  var smallestHeaderTableSizeSetting: Int = Int.MAX_VALUE

  /** Maximum byte size of the dynamic table. */
  var maxDynamicTableByteCount: Int = 4096

  /** Whether a dynamic table size update must be emitted before the next header block. */
  var tableSizeChangeInProgress: Boolean = false

  /** Current bytes in use by the dynamic table. */
  var dynamicTableByteCount: Int = 0

  fun writeHeaders(headerBlock: ArrayList<Header>) {
    // The size update must come before the first header of the block. If the setting dropped below
    // the maximum, the smallest value is sent first so the decoder evicts down to it before
    // growing again.
    if (tableSizeChangeInProgress) {
      val minimum = smallestHeaderTableSizeSetting
      if (minimum < maxDynamicTableByteCount) {
        // Emit a header table size update with the smallest dynamic table size setting.
        writeInt(minimum, 31, 0x20)
      }
      tableSizeChangeInProgress = false
      smallestHeaderTableSizeSetting = Int.MAX_VALUE
      writeInt(maxDynamicTableByteCount, 31, 0x20)
    }
    for (i in 0 until headerBlock.size) {
      val header = headerBlock[i]
      // Lookups and emitted names use this lowercased form, but the dynamic table stores the
      // header as passed.
      val name = header.name.toAsciiLowercase()
      val value = header.value

      // Index of an exact name and value match, and index of an entry matching only the name; -1 if none.
      var index = -1
      var tableIndex = -1

      val staticIndex = StaticTable.nameToFirstIndex[name]
      if (staticIndex != null) {
        tableIndex = staticIndex + 1 // 1-based position in the static table
        if (tableIndex in 2..7) {
          // Only the first two static entries sharing the name are checked for a value match.
          if (StaticTable.HEADERS[staticIndex].value == value) {
            index = tableIndex
          } else if (StaticTable.HEADERS[tableIndex].value == value) {
            // HEADERS is zero-based, so HEADERS[tableIndex] is the entry after the name match, at
            // 1-based position tableIndex + 1. For example, staticIndex 1 gives tableIndex 2 and
            // checks position 3.
            index = tableIndex + 1
          }
        }
      }

      if (index == -1) {
        // Dynamic entries are positioned after the static table.
        for (j in headIndex + 1 until dynamicTable.size) {
          if (dynamicTable[j]!!.name == name) {
            if (dynamicTable[j]!!.value == value) {
              // The newest entry, at j = headIndex + 1, maps to HEADERS.size + 1, the first
              // dynamic index.
              index = j - headIndex + StaticTable.HEADERS.size
              break
            } else if (tableIndex == -1) {
              tableIndex = j - headIndex + StaticTable.HEADERS.size
            }
          }
        }
      }

      when {
        index != -1 -> {
          // Indexed Header Field
          writeInt(index, 127, 0x80)
        }
        tableIndex == -1 -> {
          // Literal Header Field with Incremental Indexing - New Name
          out.writeByte(0x40)
          writeString(name)
          writeString(value)
          insertIntoDynamicTable(header)
        }
        // These fields are written without indexing and are never inserted into the dynamic table.
        name.startsWith(Header.PSEUDO_PREFIX) && name != Header.TARGET_AUTHORITY -> {
          // Literal Header Field without Indexing - Indexed Name
          writeInt(tableIndex, 0xF, 0)
          writeString(value)
        }
        else -> {
          // Literal Header Field with Incremental Indexing - Indexed Name
          writeInt(tableIndex, 63, 0x40)
          writeString(value)
          insertIntoDynamicTable(header)
        }
      }
    }
  }

  /**
   * Values below prefixMask fit in the prefix bits. Otherwise the prefix is all ones and the
   * remainder follows 7 bits per byte, low bits first. For example, 1337 with mask 31 writes
   * bits|31, 0x9A, 0x0A.
   */
  fun writeInt(
    value: Int,
    prefixMask: Int,
    bits: Int
  ) {
    var value = value
    // Write the raw value for a single byte value.
    if (value < prefixMask) {
      out.writeByte(bits or value)
      return
    }

    // Write the mask to start a multi-byte value.
    out.writeByte(bits or prefixMask)
    value -= prefixMask

    // Write 7 bits at a time 'til we're done.
    while (value >= 0x80) {
      val b = value and 0x7f
      out.writeByte(b or 0x80)
      value = value ushr 7
    }
    out.writeByte(value)
  }

  fun writeString(data: ByteString) {
    var sourceBits = 0L
    for (i in 0 until data.size) {
        val codeLength = HuffmanTables.lengths[data[i].toInt() and 0xff].toLong()
        val sourceToBits = codeLength + sourceBits
        sourceBits = sourceToBits
    }
    val bytesToBeWrittenWith = ((sourceBits + 7) shr 3).toInt()
    // Huffman is used only when strictly shorter; at equal length the raw bytes are sent.
    if (bytesToBeWrittenWith < data.size) {
      // Encode with huffman compression.
      val huffmanBuffer = Buffer()
      var hBuffer = 0L
      var numOfHBits = 0
      val codes = HuffmanTables.codes

      for (i in 0 until data.size) {
        val b = data[i]

        val hBufIndex = b.toInt() and 0xff
        val mask = codes[hBufIndex]
        val numBits = HuffmanTables.lengths[hBufIndex]

        // Only the low, unwritten bits matter; older bits shift out of the top, and writeByte
        // keeps just the low 8 bits.
        hBuffer = hBuffer shl (numBits.toInt() and 0x3f) or mask.toLong()
        numOfHBits += numBits.toInt()

        while (numOfHBits >= 8) {
          numOfHBits -= 8
          huffmanBuffer.writeByte((hBuffer shr numOfHBits).toInt())
        }
      }
      // Pad the last byte with ones.
      if (numOfHBits > 0) {
        // With 3 leftover bits, this shifts left 5 and ORs 0x1F, so every unused low bit is a one.
        hBuffer = hBuffer shl (8 - numOfHBits) or (0xffL ushr numOfHBits)
        huffmanBuffer.writeByte(hBuffer.toInt())
      }

      val huffmanBufferFinalByte = huffmanBuffer.readByteString()
      // 0x80 sets the Huffman flag ahead of the 7-bit length prefix.
      writeInt(huffmanBufferFinalByte.size, 0x7F, 0x80)
      out.write(huffmanBufferFinalByte)
    } else {
      // Emit a string without huffman compression.
      writeInt(data.size, 0x7F, 0)
      out.write(data)
    }
  }

  fun insertIntoDynamicTable(header: Header) {
    val headerSize = header.hpackSize

    // An entry larger than the whole table empties it and is not stored.
    if (headerSize > maxDynamicTableByteCount) {
      dynamicTable.fill(null)
      headIndex = dynamicTable.size - 1
      entryCount = 0
      dynamicTableByteCount = 0
      return
    }
    // Zero or negative means the entry fits without eviction.
    val bytesToFree = dynamicTableByteCount + headerSize - maxDynamicTableByteCount
    evictEntries(bytesToFree)
    val countNext = entryCount + 1
    if (countNext > dynamicTable.size) {
      // Old entries go to the upper half so they stay at the end. A full 8-slot table becomes 16
      // slots with entries at 8..15 and headIndex 7.
      val doubled = arrayOfNulls<Header>(dynamicTable.size * 2)
      dynamicTable.copyInto(doubled, dynamicTable.size, 0)
      headIndex = dynamicTable.size - 1
      dynamicTable = doubled
    }
    dynamicTable[headIndex--] = header
    entryCount++
    dynamicTableByteCount += headerSize
  }

  fun evictEntries(bytesToFree: Int) {
    var bytesToFree = bytesToFree
    var evictedCount = 0
    if (bytesToFree > 0) {
      // Determine how many entries must be removed.
      var i = dynamicTable.size - 1
      // The oldest entries sit at the array's end, so eviction walks backward from there.
      while (i >= headIndex && bytesToFree > 0) {
        bytesToFree -= dynamicTable[i]!!.hpackSize
        dynamicTableByteCount -= dynamicTable[i]!!.hpackSize
        entryCount--
        evictedCount++
        i--
      }
      // Shift to remove evicted count.
      dynamicTable.copyInto(
        dynamicTable,
        headIndex + evictedCount + 1, /* destinationOffset */
        headIndex + 1, /* startIndex */
        headIndex + 1 + entryCount /* endIndex */
      )
      // entryCount was reduced first, so only survivors were shifted back by evictedCount. The
      // vacated front slots are cleared and headIndex moves past them.
      dynamicTable.fill(null, headIndex + 1, headIndex + 1 + evictedCount)
      headIndex += evictedCount
    }
  }

}
