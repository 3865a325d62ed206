package app.core

/** A lone UTF-16 surrogate (no partner) at [index] of a string of [length] chars: it has no UTF-8 form. */
class UnpairedSurrogateException(index: Int, length: Int) :
    IllegalArgumentException("Unpaired surrogate at index $index of $length")

/** The multi-byte steps of UTF-8 decoding: each checks its bytes and writes the char(s) at the given index. */
object IdCodec {
    // Continuation bytes are 0x80..0xBF, -128..-65 as signed bytes.
    private fun isNotTrailingByte(b: Byte): Boolean = b > -65

    private fun trailingByteValue(b: Byte): Int = b.toInt() and 0x3F

    @JvmStatic
    @Throws(ProtocolException::class)
    fun decodeTwoBytes(byte1: Byte, byte2: Byte, resultArr: CharArray, resultPos: Int) {
        // Leads below 0xC2 are continuation bytes or the overlong 0xC0/0xC1.
        if (byte1 < -62 || isNotTrailingByte(byte2)) throw ProtocolException.invalidUtf8()
        resultArr[resultPos] = ((byte1.toInt() and 0x1F) shl 6 or trailingByteValue(byte2)).toChar()
    }

    @JvmStatic
    @Throws(ProtocolException::class)
    fun decodeThreeBytes(byte1: Byte, byte2: Byte, byte3: Byte, resultArr: CharArray, resultPos: Int) {
        // 0xE0 needs a second byte of at least 0xA0 (not overlong); 0xED one below 0xA0 (no surrogates).
        if (isNotTrailingByte(byte2) || (byte1.toInt() == -32 && byte2 < -96) ||
            (byte1.toInt() == -19 && byte2 >= -96) || isNotTrailingByte(byte3)
        ) throw ProtocolException.invalidUtf8()
        resultArr[resultPos] =
            ((byte1.toInt() and 0x0F) shl 12 or (trailingByteValue(byte2) shl 6) or trailingByteValue(byte3)).toChar()
    }

    @JvmStatic
    @Throws(ProtocolException::class)
    fun decodeFourBytes(byte1: Byte, byte2: Byte, byte3: Byte, byte4: Byte, resultArr: CharArray, resultPos: Int) {
        // The shifted sum is 0 only for code points 0x10000..0x10FFFF (lead F0..F4 with a fitting second byte).
        if (isNotTrailingByte(byte2) || ((byte1.toInt() shl 28) + (byte2 + 112)) shr 30 != 0 ||
            isNotTrailingByte(byte3) || isNotTrailingByte(byte4)
        ) throw ProtocolException.invalidUtf8()
        val codePoint = (byte1.toInt() and 0x07) shl 18 or (trailingByteValue(byte2) shl 12) or
            (trailingByteValue(byte3) shl 6) or trailingByteValue(byte4)
        resultArr[resultPos] = Character.highSurrogate(codePoint)
        resultArr[resultPos + 1] = Character.lowSurrogate(codePoint)
    }
}

/** Where the code runs. */
object RuntimeCheck {
    private fun hasClass(name: String): Boolean =
        runCatching { Class.forName(name) }.isSuccess

    /** On Android: the platform's libcore is there. */
    @JvmStatic
    fun isAndroidPlatform(): Boolean = hasClass("libcore.io.Memory")
}
