package app.core

/**
 * Byte buffer that grows by at least doubling its capacity, so capacity 4 with required 5 gives 8.
 * toArray copies only the first size bytes, and writers must set size themselves.
 */
class GrowableByteBuffer : PrimitiveArrayBuffer() {
    @JvmField
    var buffer = ByteArray(0)

    @JvmField
    var size = 0

    override fun toArray(): Any = buffer.copyOf(size)

    override fun currentSize(): Int = size

    override fun ensureCapacity(required: Int) {
        if (buffer.size >= required) return
        val newCapacity = maxOf(required, buffer.size * 2)
        buffer = buffer.copyOf(newCapacity)
    }
}
