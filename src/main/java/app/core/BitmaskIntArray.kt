package app.core

/**
 * Ten int slots with a bitmask recording which slots have been set.
 */
class BitmaskIntArray {
    /**
     * Bit i set means values[i] holds a written value; a slot whose bit is clear reads as unset
     * even when nonzero.
     */
    var bitmask: Int = 0
    val values = IntArray(10) // max 10 slots needed

    /** Check if slot 7 is set, return its value or default 65535. */
    fun slot7OrDefault(): Int = if (bitmask and (1 shl 7) != 0) values[7] else 65535

    /** Set slot at index. */
    fun put(index: Int, value: Int) {
        // Indices outside 0..9 are ignored silently, so the bitmask never gains a bit above 9.
        if (index in values.indices) {
            bitmask = bitmask or (1 shl index)
            values[index] = value
        }
    }

    /** Copy all set slots from another bitmask array. */
    fun putAll(other: BitmaskIntArray) {
        // Only slots set in other are copied; slots already set here and unset in other keep their
        // values.
        for (i in 0..9) {
            if (other.bitmask and (1 shl i) != 0) {
                put(i, other.values[i])
            }
        }
    }
}
