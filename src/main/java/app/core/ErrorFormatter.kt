/*
 * Groups byte-level codecs and assorted app helpers behind one class whose `type` field chooses
 * between two UTF-8 implementations. With type 0, encodeUtf8, isValidUtf8 and decodeUtf8 index
 * arrays directly. Any other value runs the same steps through UnsafeAccess byte reads and writes,
 * and isValidUtf8 then uses incompleteStateFor for sequences cut off at the limit. The companion
 * object holds stateless helpers: Base64 encoders and a decoder built on alphabet tables,
 * ByteBuffer readers for unsigned and fixed-point numbers, a sample-rate lookup, HTTP
 * cacheability, drawable rasterizing, coroutine Job utilities, and small validators that throw
 * coded exceptions. Some helpers chain: readUnsignedLong reads two words through readUnsignedInt,
 * and getAppSignatureHash encodes with encodeBase64Plain.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.util.Base64
import android.view.inputmethod.InputMethodManager
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.roundToInt
import okhttp3.Request
import okhttp3.Response
import coil.decode.DecodeUtils
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * type is fixed at construction and read on every call to the three instance methods. 0 selects
 * the array-index branch and every other value selects the UnsafeAccess branch; both branches
 * follow the same steps and limits.
 */
class ErrorFormatter(@JvmField val type: Int) {
    companion object {
        @JvmField
        val defaultConsumer = ShortIndexedConsumer(15)

        /** A reward step's cause as the reader's ad session shows it: an upper-case code. */
        @JvmStatic
        fun format(cause: String): String = JsonBuilderExt.sanitize(cause)

        /**
         * The getter builds a new AppConfig on every read, so callers never share or mutate one
         * instance. Strings are empty and counts zero. Ads are marked AD_CONFIG_MISSING and
         * disabled, while requestEnabled stays true.
         */
        @JvmStatic
        val emptyConfig: AppConfig
            get() = AppConfig(
                latestVersionCode = "",
                latestVersionName = "",
                forceUpdateProgress = "",
                helpUrl = "",
                feedbackUrl = "",
                modules = AppInitModuleConfig(
                    excelOralWeakModeEnabled = false,
                    wordLearningTemplate = ""
                ),
                fastLogging = AppInitLogConfig(""),
                reading = AppInitReadingConfig(),
                tunnelServerUrl = "",
                ads = AppInitAdConfig(
                    status = AppInitStatus.AD_CONFIG_MISSING,
                    enabled = false,
                    requestEnabled = true,
                    adSwitch = "",
                    refetchAfterMinutes = 0L,
                    capCount = 0L,
                    capResetHourMs = null,
                    placements = emptyMap(),
                    source = AppInitSource.DEFAULT,
                    tencentToken = null
                ),
                shardPackageUrl = "",
                shardPackageSize = 0L
            )

        @JvmStatic
        fun requireMuteReason(target: JsonFields, fieldName: String): String {
            // The field must exist, be a JsonScalar and report isText(). A missing field, a
            // number, or a text whose textOrNull() is null all fall through to the same
            // IllegalStateException code.
            val reason = (target.get(fieldName) as? JsonScalar)?.takeIf { it.isText() }?.textOrNull()
            return reason ?: throw IllegalStateException("COMMUNITY_MUTE_PENDING_INVALID")
        }

        /**
         * android.util.Base64 with DEFAULT flags accepts line breaks and padding and throws
         * IllegalArgumentException on malformed input. The decoded bytes are turned into text with
         * the platform default charset.
         */
        @JvmStatic
        fun decodeBase64ToString(input: String): String = String(
            Base64.decode(
                input,
                Base64.DEFAULT
            )
        )

        // State of a sequence that ends before all of its continuation bytes are present
        @JvmStatic
        fun incompleteStateFor(src: ByteArray, index: Int, off: Long, remaining: Int): Int {
            // index is the signed lead byte and remaining is how many continuation bytes exist
            // after it, starting at off. The result packs the lead and those bytes into one Int,
            // or is -1 when the prefix is already malformed.
            when (remaining) {
                0 -> {
                    // -12 is lead byte 0xF4 as a signed byte, so any lead above it (0xF5..0xFF, or
                    // a non-negative byte) is rejected at once. For example, lead 0xF5 (-11)
                    // returns -1.
                    if (index > -12) {
                        return -1
                    }
                    return index
                }
                1 -> {
                    val byte1 = UnsafeAccess.getByte(src, off).toInt()
                    // -65 is 0xBF, the largest continuation byte. A second byte that is
                    // signed-greater than -65 is not a continuation, so the prefix is malformed.
                    if (index > -12 || byte1 > -65) {
                        return -1
                    }
                    // The continuation byte goes into bits 8 and up and the lead is XORed into the
                    // low bits. The low byte therefore keeps the lead's nonzero value, and the
                    // result is never 0 for a negative lead.
                    return (byte1 shl 8) xor index
                }
                2 -> {
                    val byte1 = UnsafeAccess.getByte(src, off).toInt()
                    val byte2 = UnsafeAccess.getByte(src, off + 1L).toInt()
                    if (index > -12 || byte1 > -65 || byte2 > -65) {
                        return -1
                    }
                    // The third byte goes into bits 16 and up and the second into bits 8 and up.
                    // Callers that test the result against 0 thus always treat a truncated
                    // sequence as invalid.
                    return (byte2 shl 16) xor (index xor (byte1 shl 8))
                }

                else -> throw AssertionError()
            }
        }

        /**
         * buffer.int reads four bytes in the buffer's own byte order and advances its position by
         * 4. Adding 2^32 maps the signed result back to its unsigned value: bytes FF FF FF FE read
         * big-endian give -2, which becomes 4294967294.
         */
        @JvmStatic
        fun readUnsignedInt(buffer: ByteBuffer): Long {
            val value = buffer.int.toLong()
            return if (value < 0L) value + 4294967296L else value
        }

        /**
         * Everything before the first slash is returned: "image/png" gives "image". A string with
         * no slash fails require with IllegalArgumentException.
         */
        @JvmStatic
        fun getMediaType(mimeType: String): String {
            val separator = mimeType.indexOf('/')
            require(separator != -1) { "Invalid mime type: $mimeType" }
            return mimeType.substring(0, separator)
        }

        private const val BYTES_PER_GROUP = 3
        private const val ENCODED_CHARS_PER_GROUP = 4
        /**
         * In encodeBase64Mime this counts encoded characters per line, not input bytes.
         */
        private const val BYTES_PER_LINE = 76

        /**
         * Each 6-bit value 0..63 indexes this table to get its ASCII output byte.
         */
        @JvmField
        val BASE64_ALPHABET: ByteArray = charArrayOf(
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
            'g',
            'h',
            'i',
            'j',
            'k',
            'l',
            'm',
            'n',
            'o',
            'p',
            'q',
            'r',
            's',
            't',
            'u',
            'v',
            'w',
            'x',
            'y',
            'z',
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            '+',
            '/'
        ).map { it.code.toByte() }.toByteArray()

        @JvmField
        val START_CODE = byteArrayOf(0, 0, 0, 1)

        // Base64 with a line break after every 76 encoded characters
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun encodeBase64Mime(data: ByteArray): String {
            val alphabet = BASE64_ALPHABET
            // lineBreaks estimates the newlines from the un-padded encoded length. The extra 3
            // slots absorb the rounding of the tail group: 4 input bytes give 4*4/3 = 5 + 0 + 3 =
            // 8 slots, exactly the 8 characters written.
            val lineBreaks = data.size * ENCODED_CHARS_PER_GROUP / BYTES_PER_GROUP /
                BYTES_PER_LINE
            val output = ByteArray(ENCODED_CHARS_PER_GROUP * data.size / BYTES_PER_GROUP +
                lineBreaks + 3)
            // rounded is the length of the whole 3-byte groups. The one or two leftover bytes are
            // encoded after the loop with '=' padding.
            val rounded = data.size - data.size % BYTES_PER_GROUP
            var index = 0
            // lineLength counts the newlines written so far, so index - lineLength is the number
            // of encoded characters.
            var lineLength = 0
            var position = 0
            while (position < rounded) {
                // Each 3-byte group splits into four 6-bit values: the top 6 bits of byte 0, then
                // its low 2 bits with the top 4 of byte 1, then the low 4 of byte 1 with the top 2
                // of byte 2, then the low 6 of byte 2.
                output[index] = alphabet[data[position].toInt().and(0xFF).shr(2)]
                output[index + 1] = alphabet[data[position].toInt().and(0x03).shl(4).or(
                    data[position + 1].toInt().and(0xFF).shr(4)
                )]
                output[index + 2] = alphabet[data[position + 1].toInt().and(0x0F).shl(2).or(
                    data[position + 2].toInt().and(0xFF).shr(6)
                )]
                output[index + 3] = alphabet[data[position + 2].toInt().and(0x3F)]
                index += ENCODED_CHARS_PER_GROUP
                // A newline follows every 76th encoded character, that is, after every 19 full
                // groups. A 57-byte input therefore ends in "\n", because its last group fills a
                // line exactly.
                if ((index - lineLength) % BYTES_PER_LINE == 0 && index != 0) {
                    output[index] = '\n'.code.toByte()
                    index++
                    lineLength++
                }
                position += BYTES_PER_GROUP
            }
            // One leftover byte gives two characters plus "==", two leftover bytes give three
            // characters plus "=". Each output ends with a full four-character group.
            when (data.size % BYTES_PER_GROUP) {
                1 -> {
                    output[index] = alphabet[data[rounded].toInt().and(0xFF).shr(2)]
                    output[index + 1] = alphabet[data[rounded].toInt().and(0x03).shl(4)]
                    output[index + 2] = '='.code.toByte()
                    output[index + 3] = '='.code.toByte()
                    index += ENCODED_CHARS_PER_GROUP
                }
                2 -> {
                    output[index] = alphabet[data[rounded].toInt().and(0xFF).shr(2)]
                    output[index + 1] = alphabet[data[rounded].toInt().and(0x03).shl(4).or(
                        data[rounded + 1].toInt().and(0xFF).shr(4)
                    )]
                    output[index + 2] = alphabet[data[rounded + 1].toInt().and(0x0F).shl(2)]
                    output[index + 3] = '='.code.toByte()
                    index += ENCODED_CHARS_PER_GROUP
                }
            }
            // Only ASCII bytes were written, and only the first index bytes are used, so unused
            // tail slots never reach the string.
            return String(output, 0, index, charset("utf-8"))
        }

        private const val HASH_BYTE_HEX_SIZE = 2

        // Upper-case hex of the SHA-1 digest
        @JvmStatic
        fun byteArrayToHexString(data: ByteArray): String {
            return try {
                val digest = MessageDigest.getInstance("SHA-1")
                val hash = digest.digest(data)
                val hexString = StringBuilder()
                for (b in hash) {
                    // %x on a Byte formats negative values as their unsigned 8-bit form, so each
                    // byte yields exactly two digits and the digest gives 40 characters before
                    // upper-casing.
                    val hex = String.format("%0${HASH_BYTE_HEX_SIZE}x", b)
                    hexString.append(hex)
                }
                hexString.toString().uppercase()
            } catch (ex: Exception) {
                // Any failure, such as a missing SHA-1 provider, is logged and reported as an
                // empty string instead of thrown.
                ExceptionLogger.log(ex)
                ""
            }
        }
        private const val BITS_PER_BYTE = 8
        private const val BITS_PER_BASE64_CHAR = 6

        /**
         * This is the same alphabet as BASE64_ALPHABET, kept as chars so encodeBase64Plain can
         * append them directly.
         */
        private val CHAR_CODES = charArrayOf(
            'A','B','C','D','E','F','G','H','I','J',
            'K','L','M','N','O','P','Q','R','S','T',
            'U','V','W','X','Y','Z','a','b','c','d',
            'e','f','g','h','i','j','k','l','m','n',
            'o','p','q','r','s','t','u','v','w','x',
            'y','z','0','1','2','3','4','5','6','7',
            '8','9','+','/'
        )

        /**
         * Walks the input as a bit stream, 6 bits per character, with no line breaks. The do-while
         * runs at least once and reads data[0], so the input must hold at least one byte. Example
         * for 3 bytes: four passes use the top 6 bits of byte 0, then 2+4 bits, then 4+2 bits,
         * then the low 6 of byte 2, and no padding is added.
         */
        @JvmStatic
        fun encodeBase64Plain(data: ByteArray): String {
            val base64 = StringBuilder()

            val totalBits = data.size * BITS_PER_BYTE
            // pendingBits is how many low bits of the current byte are still unused; remainingBits
            // is how many bits the next character still needs from the following byte. The start
            // state (0, 6) means a character begins on a byte boundary.
            var pendingBits = 0
            var remainingBits = BITS_PER_BASE64_CHAR
            var byteIndex = 0
            var readBits = 0
            var currentIndex = 0

            do {
                // The character straddles two bytes. The current byte is shifted left and the top
                // bits of the next byte fill in, and the 0x3f mask keeps 6 bits. Infix and/shl/or
                // apply left to right, while BITS_PER_BYTE - remainingBits is evaluated first.
                if (pendingBits > 0 && remainingBits > 0) {
                    val combined = data[byteIndex].toInt() and 0xff shl remainingBits or
                            (data[byteIndex + 1].toInt() and 0xff shr
                                    BITS_PER_BYTE - remainingBits)
                    currentIndex = combined and 0x3f

                    pendingBits = BITS_PER_BYTE - remainingBits
                    remainingBits = BITS_PER_BASE64_CHAR - pendingBits
                } else if (pendingBits == 0) {
                    currentIndex = data[byteIndex].toInt() and 0xff shr
                            BITS_PER_BYTE - remainingBits

                    pendingBits = 2

                    remainingBits = ENCODED_CHARS_PER_GROUP
                } else if (remainingBits == 0) {
                    currentIndex = data[byteIndex].toInt() and 0x3f
                    pendingBits = 0
                    remainingBits = BITS_PER_BASE64_CHAR
                }

                base64.append(CHAR_CODES[currentIndex])

                readBits += BITS_PER_BASE64_CHAR
                // byteIndex is derived from the bits consumed: after 12 bits it is 1, after 18 it
                // is 2. The next pass therefore reads the byte holding the next unread bit.
                byteIndex = readBits / BITS_PER_BYTE
                val remainingTotalBits = totalBits - readBits
            } while (remainingTotalBits >= BITS_PER_BASE64_CHAR)

            // Fewer than 6 bits remain, either 2 or 4. They are shifted up and zero-filled to one
            // last character, as with "==" or "=" padding in standard Base64.
            if (totalBits - readBits > 0) {
                base64.append(
                    CHAR_CODES[data[data.size - 1].toInt() shl
                            (BITS_PER_BASE64_CHAR - (totalBits - readBits)) and 0x3f]
                )
            }

            // totalBits % 3 is 2 for sizes of the form 3k+1 and 1 for 3k+2, because 8 leaves 2 mod
            // 3. That matches the '=' count of standard padding.
            for (i in 0..<totalBits % 3) {
                base64.append('=')
            }

            return base64.toString()
        }

        /**
         * Returns null for any character outside the alphabet, whitespace and trailing '='. A '='
         * before the end also counts as invalid. Example: "TWE=" strips one '=', packs T=19, W=22
         * and E=4 into 79236, shifts by 6 to 0x4D6100, and yields the bytes 'M' and 'a'.
         */
        @JvmStatic
        fun base64Decode(encoded: ByteArray): ByteArray? {
            var inputLength = encoded.size
            // This is an upper bound from the raw length, with whitespace and padding included.
            // Inputs shorter than 4 bytes return an empty array without inspecting a single
            // character.
            val outputLength = (inputLength / ENCODED_CHARS_PER_GROUP) * BYTES_PER_GROUP
            if (outputLength == 0) {
                return ByteArray(0)
            }

            var paddingCount = 0
            var outputIndex = 0

            // Trailing whitespace and '=' are trimmed from the end, and each '=' is counted, so
            // the tail group can be completed after the main loop.
            while (true) {
                val lastByte = encoded[inputLength - 1]

                if (
                    lastByte == '\n'.code.toByte() ||
                    lastByte == '\r'.code.toByte() ||
                    lastByte == ' '.code.toByte() ||
                    lastByte == '\t'.code.toByte()
                ) {
                    inputLength--
                    continue
                }
                if (lastByte != '='.code.toByte()) {
                    break
                }

                paddingCount++
                inputLength--
            }

            val decoded = ByteArray(outputLength)

            var buffer = 0
            var charCount = 0

            // Whitespace anywhere inside the text is skipped and does not count toward a group.
            for (index in 0..<inputLength) {
                var value = encoded[index].toInt()

                if (
                    value == '\n'.code ||
                    value == '\r'.code ||
                    value == ' '.code ||
                    value == '\t'.code
                ) {
                    continue
                }

                // Maps ASCII to 6-bit values: 'a' becomes 26 via value - ('a' - 26), and '0'
                // becomes 52 via the same offset pattern.
                when (value) {
                    in 'A'.code..'Z'.code -> {
                        value -= 'A'.code
                    }
                    in 'a'.code..'z'.code -> {
                        value -= 'a'.code - 26
                    }
                    in '0'.code..'9'.code -> {
                        value -= '0'.code - 52
                    }

                    '+'.code -> {
                        value = 62
                    }
                    '/'.code -> {
                        value = 63
                    }
                    else -> {
                        return null
                    }
                }

                // buffer is never reset. Only its low 24 bits are read when bytes are emitted, so
                // older bits shifted above them do no harm.
                buffer = (buffer shl BITS_PER_BASE64_CHAR) or
                    (value and 0xff)

                // Every fourth non-space character completes 24 bits, which are split into three
                // bytes from the high bits down.
                if (charCount % ENCODED_CHARS_PER_GROUP == 3) {
                    decoded[outputIndex] =
                        ((buffer and 0x00ff0000) ushr 16).toByte()
                    decoded[outputIndex + 1] =
                        ((buffer and 0x0000ff00) ushr 8).toByte()
                    decoded[outputIndex + 2] =
                        (buffer and 0x000000ff).toByte()

                    outputIndex += BYTES_PER_GROUP
                }

                charCount++
            }

            // One '=' leaves 18 bits, shifted by 6 into 2 bytes. Two '=' leave 12 bits, shifted by
            // 12 into 1 byte. Without padding, characters left over after the last full group
            // produce no bytes.
            if (paddingCount > 0) {
                buffer = buffer shl BITS_PER_BASE64_CHAR * paddingCount
                decoded[outputIndex++] =
                    ((buffer and 0x00ff0000) ushr 16).toByte()

                if (paddingCount == 1) {
                    decoded[outputIndex++] =
                        ((buffer and 0x0000ff00) ushr 8).toByte()
                }
            }

            // The result is trimmed to the bytes actually written, which can be fewer than
            // outputLength because of padding and whitespace.
            val result = ByteArray(outputIndex)

            System.arraycopy(
                decoded,
                0,
                result,
                0,
                outputIndex
            )

            return result
        }

        /**
         * A 4-bit index selects a rate from sampleRates, with 4 giving 44100. The value 15 escapes
         * to an explicit 24-bit rate, and indices 13 and 14 are passed to AdItemBase.checkArgument
         * as failing.
         */
        @JvmStatic
        fun readSampleRate(reader: BitReader): Int {
            val index = reader.readBits(4)

            if (index == 15) {
                return reader.readBits(24)
            }

            AdItemBase.checkArgument(index < 13)

            return sampleRates[index]
        }

        /**
         * Reads the high word first and then the low word, each through readUnsignedInt in the
         * buffer's byte order. Words 0x00000001 and 0x00000002 give 4294967298.
         */
        @JvmStatic
        fun readUnsignedLong(reader: ByteBuffer): Long {
            val high = readUnsignedInt(reader) shl 32

            // Once shifted left by 32, a high word with its top bit set makes the Long negative,
            // so values of 2^63 and above are refused.
            if (high < 0) {
                throw RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt")
            }

            return readUnsignedInt(reader) + high
        }

        /**
         * Writes with absolute puts starting at the buffer's position and moves the position only
         * after the whole sequence succeeds. A failed write leaves the position unchanged,
         * although bytes already stored remain.
         */
        @JvmStatic
        fun writeUtf8(
            sequence: CharSequence,
            byteBuffer: ByteBuffer
        ) {
            val len = sequence.length
            // index is an absolute buffer offset. The ASCII loop writes at index + i and only then
            // folds i into index.
            var index = byteBuffer.position()
            var i = 0

            try {
                while (i < len) {
                    val c = sequence[i]

                    if (c.code >= 0x80) {
                        break
                    }

                    // The leading ASCII run is copied byte for byte until the first char at or
                    // above 0x80.
                    byteBuffer.put(index + i, c.code.toByte())
                    i++
                }

                if (i == len) {
                    (byteBuffer as Buffer).position(index + i)
                    return
                }

                index += i

                while (i < len) {
                    val c = sequence[i]

                    if (c.code < 0x80) {
                        byteBuffer.put(index, c.code.toByte())
                    } else if (c.code < 0x800) {
                        // 0xF shl 6 is 0x3C0, and toByte keeps its low 8 bits, 0xC0. The two-byte
                        // form for U+00E9 is therefore C3 A9.
                        byteBuffer.put(index++, ((0xF shl 6) or (c.code ushr 6)).toByte())
                        byteBuffer.put(
                            index,
                            ((0x2 shl 6) or (c.code and 0x3F)).toByte()
                        )
                    } else if (c.code < Character.MIN_SURROGATE.code ||
                        Character.MAX_SURROGATE.code < c.code) {
                        // 0x7 shl 5 is 0xE0, the three-byte lead, for chars outside the surrogate
                        // range. For example, U+20AC is written as E2 82 AC.
                        byteBuffer.put(
                            index++,
                            ((0x7 shl 5) or (c.code ushr 12)).toByte()
                        )
                        byteBuffer.put(
                            index++,
                            ((0x2 shl 6) or ((c.code ushr 6) and 0x3F)).toByte()
                        )
                        byteBuffer.put(
                            index,
                            ((0x2 shl 6) or (c.code and 0x3F)).toByte()
                        )
                    } else {
                        // A surrogate must be a high surrogate followed by a low one. A high
                        // surrogate at the end, or a lone low surrogate, raises
                        // UnpairedSurrogateException.
                        if (i + 1 == len) {
                            throw UnpairedSurrogateException(i, len)
                        }
                        val low = sequence[++i]
                        if (!Character.isSurrogatePair(c, low)) {
                            throw UnpairedSurrogateException(i, len)
                        }

                        val codePoint =
                            Character.toCodePoint(c, low)

                        // 0xF shl 4 is 0xF0, the four-byte lead, which holds the top 3 bits of the
                        // supplementary code point. i has already moved past the low surrogate.
                        byteBuffer.put(
                            index++,
                            ((0xF shl 4) or (codePoint ushr 18)).toByte()
                        )
                        byteBuffer.put(
                            index++,
                            ((0x2 shl 6) or ((codePoint ushr 12) and 0x3F)).toByte()
                        )
                        byteBuffer.put(
                            index++,
                            ((0x2 shl 6) or ((codePoint ushr 6) and 0x3F)).toByte()
                        )
                        byteBuffer.put(
                            index,
                            ((0x2 shl 6) or (codePoint and 0x3F)).toByte()
                        )
                    }

                    i++
                    index++
                }

                (byteBuffer as Buffer).position(index)
            } catch (ex: IndexOutOfBoundsException) {
                // A put past the limit throws IndexOutOfBoundsException. It is rethrown as
                // ArrayIndexOutOfBoundsException with an estimated failing index, and because the
                // position has not moved, the estimate is relative to the original start.
                val badWriteIndex = byteBuffer.position() + max(i, index - byteBuffer.position() + 1)
                throw ArrayIndexOutOfBoundsException(
                    "Failed writing " + sequence[i] + " at index " + badWriteIndex
                )
            }
        }

        /**
         * The message is written only while the verbose flag is on.
         */
        @JvmStatic
        fun logIfEnabled(message: String) {
            val key: FlagKey = FlagKeys.VERBOSE_LOGGING
            // The stored value must be a Boolean; the cast fails for any other type.
            if (FlagHub.instance.store.value(key) as Boolean) {
                DebugLog.write(message)
            }
        }

        /**
         * Returns Base64 text, from encodeBase64Plain, of the first signature only. An empty
         * package name, a package without signatures, or any thrown error, including a missing
         * package or null signatures hitting !!, gives "". Errors are logged first.
         */
        @JvmStatic
        fun getAppSignatureHash(context: Context, packageName: String): String {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    val packageInfo = context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNATURES
                    )
                    if (packageInfo.signatures!!.isNotEmpty()) {
                        val sign = packageInfo.signatures!![0]
                        return encodeBase64Plain(sign.toByteArray())
                    }
                } catch (ignore: Throwable) {
                    ExceptionLogger.log(ignore)
                    return ""
                }
            }
            return ""
        }

        /**
         * Pairs are joined with '&' in HashMap iteration order, not insertion order. Pairs with an
         * empty key or an empty or null value are dropped, so {"a": "1", "b": ""} gives "a=1".
         */
        @JvmStatic
        fun buildQueryString(params: HashMap<String, String>): String {
            val result = StringBuilder()
            val iterator = params.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = params[key]
                // key, "=" and value are passed to ArrangementHelper.appendAll in that order. The
                // '&' goes in only after the first kept pair, so no leading separator appears.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (result.isNotEmpty()) {
                        result.append("&")
                    }
                    ArrangementHelper.appendAll(
                        result,
                        key,
                        "=",
                        value
                    )
                }
            }
            return result.toString()
        }

        @JvmStatic
        fun createReader(json: JsonFormat, source: String): JsonTextReader = JsonTextReader(source)

        /**
         * A null context or any failure reading ConnectivityManager reports false, and failures
         * are logged.
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            try {
                val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network: NetworkInfo? = cm.activeNetworkInfo
                // Available here means only that an active NetworkInfo object exists; its
                // connected state is not consulted.
                return network != null
            } catch (ignored: Throwable) {
                ExceptionLogger.log(ignored)
            }
            return false
        }

        /**
         * Indexed by the 4-bit field in readSampleRate; its 13 entries cover indices 0..12.
         */
        @JvmField
        val sampleRates = intArrayOf(
            96000,
            88200,
            64000,
            48000,
            44100,
            32000,
            24000,
            22050,
            16000,
            12000,
            11025,
            8000,
            7350
        )

        /**
         * Holds 16 entries, so any 4-bit value indexes it; several entries are -1.
         */
        @JvmField
        val channelCountTable = intArrayOf(
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            8,
            -1,
            -1,
            -1,
            7,
            8,
            -1,
            8,
            -1
        )

        // Signed 16.16 fixed-point value
        @JvmStatic
        fun readFixed1616(input: ByteBuffer): Double {
            // get(ByteArray) consumes exactly 4 bytes and throws BufferUnderflowException when
            // fewer remain. The bytes are assembled big-endian by hand, so the buffer's byte order
            // is ignored. For example, 00 01 80 00 is 98304, which divided by 65536 gives 1.5, and
            // FF FF 00 00 gives -1.0.
            val e0 = ByteArray(4)
            input.get(e0)
            return (((e0[0].toInt() shl 24) and 0xff000000.toInt()) or
                    ((e0[1].toInt() shl 16) and 0x00ff0000) or
                    ((e0[2].toInt() shl 8) and 0x0000ff00) or
                    (e0[3].toInt() and 0x000000ff)
                    ) / 65536.0
        }

        // Signed 2.30 fixed-point value
        @JvmStatic
        fun readFixed230(input: ByteBuffer): Double {
            // Same big-endian assembly as readFixed1616, but divided by 2^30 so there are 30
            // fraction bits. 40 00 00 00 is 1.0 and C0 00 00 00 is -1.0.
            val e0 = ByteArray(4)
            input.get(e0)
            return (((e0[0].toInt() shl 24) and 0xff000000.toInt()) or
                    ((e0[1].toInt() shl 16) and 0x00ff0000) or
                    ((e0[2].toInt() shl 8) and 0x0000ff00) or
                    (e0[3].toInt() and 0x000000ff)
                    ) / 1073741824.0
        }

        /**
         * Every char outside [A-Za-z0-9_] becomes '_', and the result is cut to 64 chars, so "a
         * b-c" gives "a_b_c". After replacement only an empty input can be blank, and it becomes
         * "UNKNOWN".
         */
        @JvmStatic
        fun sanitizeName(name: String): String {
            return name.replace(Regex("[^A-Za-z0-9_]"), "_").take(64).ifBlank { "UNKNOWN" }
        }

        /**
         * Throws GeneralSecurityException on the first key whose material type value is 1, 2 or 3.
         * Other values pass, and so does an empty keyset.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun checkNoSecretKeys(keyset: KeyBundle) {
            for (key in keyset.keyList()) {
                if (key.keyData().materialTypeValue() == 1 ||
                        key.keyData().materialTypeValue() == 2 ||
                        key.keyData().materialTypeValue() == 3) {
                    throw GeneralSecurityException("keyset contains secret key material")
                }
            }
        }

        /**
         * Byte-wise XOR of the next length bytes. Relative get and put advance all three buffers
         * by length: 0x0F xor 0xF0 writes 0xFF.
         */
        @JvmStatic
        fun xor(_out: ByteBuffer, in1: ByteBuffer, in2: ByteBuffer, length: Int) {
            // Every bound is checked before anything is written, so a bad length or a short buffer
            // leaves all three positions unchanged.
            if (length < 0 || in1.remaining() < length || in2.remaining() < length
                || _out.remaining() < length
            ) {
                throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }
            for (i in 0 until length) {
                _out.put((in1.get().toInt() xor in2.get().toInt()).toByte())
            }
        }

        /**
         * NoticeException wins with its userMessage. Any IOException gets one fixed message
         * regardless of its own text, and other throwables use a non-blank message or else
         * fallback.
         */
        @JvmStatic
        fun errorMessage(fallback: String, throwable: Throwable): String =
            if (throwable is NoticeException) {
                throwable.userMessage
            } else {
                (if (throwable is IOException) {
                    "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                } else {
                    throwable.message?.takeUnless { it.isBlank() }
                } ?: fallback)
            }

        /**
         * Returns the drawable's own bitmap when it already has the needed config and either exact
         * is set or the computed scale is 1.0. Otherwise it rasterizes into a new bitmap.
         */
        @JvmStatic
        fun scaleDrawableToBitmap(drawable: Drawable, bitmapConfig: Bitmap.Config?, resize: CardSize, scaleMode: ScaleMode, exact: Boolean): Bitmap {
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                // A null or hardware config is replaced by ARGB_8888 before comparing, so a
                // hardware bitmap never takes the fast path unless its own config is ARGB_8888.
                val bitmapConfig0 = if (bitmapConfig != null && !BitmapConfigs.isHardware(bitmapConfig)) bitmapConfig else Bitmap.Config.ARGB_8888
                if (bitmap.config == bitmapConfig0) {
                    // With exact set, the bitmap is reused as is, whatever its size compared with
                    // resize.
                    if (exact) return bitmap
                    val inWidth = bitmap.getWidth()
                    val inHeight = bitmap.getHeight()
                    val desiredWidth = if (resize == CardSize.ZERO) bitmap.getWidth() else ScaleHelper.resolveDimension(resize.width, scaleMode)
                    val desiredHeight = if (resize == CardSize.ZERO) bitmap.getHeight() else ScaleHelper.resolveDimension(resize.height, scaleMode)
                    val scale = DecodeUtils.computeSizeMultiplier(inWidth, inHeight, desiredWidth, desiredHeight, scaleMode)
                    if (scale == 1.0) {
                        return bitmap
                    }
                }
            }
            // mutate() ensures that setting bounds below affects this drawable instance rather
            // than shared state of other copies.
            val mutableDrawable = drawable.mutate()
            val bitmapDrawable = if (mutableDrawable is BitmapDrawable) mutableDrawable else null
            var width = bitmapDrawable?.bitmap?.width ?: mutableDrawable.intrinsicWidth
            var height = bitmapDrawable?.bitmap?.height ?: mutableDrawable.intrinsicHeight
            val DEFAULT_SIZE = 512
            // Drawables without a size, such as those whose intrinsic size is -1, are drawn at 512
            // px on that side.
            if (width <= 0) width = DEFAULT_SIZE
            if (height <= 0) height = DEFAULT_SIZE
            val desiredWidth = if (resize == CardSize.ZERO) width else ScaleHelper.resolveDimension(resize.width, scaleMode)
            val desiredHeight = if (resize == CardSize.ZERO) height else ScaleHelper.resolveDimension(resize.height, scaleMode)
            val scale = DecodeUtils.computeSizeMultiplier(width, height, desiredWidth, desiredHeight, scaleMode)
            // The target size is the source size times the multiplier, rounded. A 100x40 drawable
            // at scale 1.5 becomes a 150x60 bitmap.
            val theWidth = (width * scale).roundToInt()
            val theHeight = (height * scale).roundToInt()
            // A hardware config cannot back a Canvas, so it is swapped for ARGB_8888, as is a null
            // config.
            val bitmapConfig1 = bitmapConfig?.let {
                if (BitmapConfigs.isHardware(
                        it
                    )
                ) Bitmap.Config.ARGB_8888 else it
            } ?: Bitmap.Config.ARGB_8888
            val bitmap = Bitmap.createBitmap(theWidth, theHeight, bitmapConfig1)
            // The bounds are saved so they can be put back after drawing; the drawable must be
            // sized to the bitmap to fill it.
            val left = mutableDrawable.bounds.left
            val top = mutableDrawable.bounds.top
            val right = mutableDrawable.bounds.right
            val bottom = mutableDrawable.bounds.bottom
            mutableDrawable.setBounds(0, 0, theWidth, theHeight)
            val canvas = Canvas(bitmap)
            mutableDrawable.draw(canvas)
            // Restoring the bounds keeps the drawable's layout unchanged for wherever else it is
            // shown.
            mutableDrawable.setBounds(left, top, right, bottom)
            return bitmap
        }

        /**
         * Decides from status codes and Cache-Control whether a response may be stored. Example: a
         * 302 with "Cache-Control: max-age=60" passes the header test and is cacheable unless
         * either side says no-store.
         */
        @JvmStatic
        fun isCacheable(requestIn: Request, responseIn: Response): Boolean {
            // The codes in the first group are cacheable by default. 302 and 307 need explicit
            // freshness or visibility headers, and every other code returns false at once.
            when (responseIn.code) {
                HttpURLConnection.HTTP_OK,
                HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
                HttpURLConnection.HTTP_NO_CONTENT,
                HttpURLConnection.HTTP_MULT_CHOICE,
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_NOT_FOUND,
                HttpURLConnection.HTTP_BAD_METHOD,
                HttpURLConnection.HTTP_GONE,
                HttpURLConnection.HTTP_REQ_TOO_LONG,
                HttpURLConnection.HTTP_NOT_IMPLEMENTED,
                308 -> {
                    // We can cache by default...
                }
                // A 302 or 307 with no Expires, no max-age and neither public nor private is
                // rejected.
                HttpURLConnection.HTTP_MOVED_TEMP,
                307 -> {
                    // ...but these responses are cacheable only if indicated in headers.
                    if (responseIn.header("Expires") == null
                        && responseIn.cacheControl.maxAgeSeconds == -1
                        && !responseIn.cacheControl.isPublic
                        && !responseIn.cacheControl.isPrivate
                    ) {
                        return false
                    }
                }
                else ->                 // ...in other cases it is not cachable.
                    return false
            }
            // no-store on either the request or the response vetoes caching even for codes that
            // are otherwise cacheable.
            return !responseIn.cacheControl.noStore && !requestIn.cacheControl.noStore
        }

        /**
         * Does nothing unless the input method is active and a focused view with a window token
         * exists. HIDE_NOT_ALWAYS leaves a keyboard that was forced open by the user showing.
         */
        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            val inputMethodManager =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // 判断键盘是否显示  如果键盘显示就将它隐藏
            if (inputMethodManager.isActive && activity.currentFocus != null) {
                // currentFocus is read again for each use, so the token passed to the call comes
                // from the view focused at that moment.
                if (activity.currentFocus!!.windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                        activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        }

        /**
         * Cancels with no cause and then suspends in join until the job has finished, so its
         * completion work is done before the caller resumes.
         */
        @JvmStatic
        suspend fun JobHandle.cancelAndJoin() {
            cancel(null)
            return join()
        }

        /**
         * A context without a Job passes. Otherwise any inactive job, cancelled or already
         * completed, makes this throw the job's cancellation exception.
         */
        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun CoroutineContext.ensureJobActive() {
            this[Job]?.let { job ->
                if (!job.isActive) throw job.getCancellationException()
            }
        }

        /**
         * Unlike isJobActive, a context without a Job is an error here and throws
         * IllegalStateException naming the context.
         */
        @JvmStatic
        fun CoroutineContext.currentJob(): JobHandle =
            this[Job] ?: throw IllegalStateException("Current context doesn't contain Job in it: $this")

        /**
         * The CLOSED marker is compared by identity and raises IllegalStateException. Any other
         * value is cast, so a value that is not a SegmentEntry fails the cast.
         */
        @JvmStatic
        fun requireSegment(value: Any?): SegmentEntry {
            if (value === SegmentMarkers.CLOSED) {
                throw IllegalStateException("Does not contain segment")
            }
            return value as SegmentEntry
        }

        /**
         * Always throws ApiException with a code of the form CMQ_<kind>_<KEY>. Example: kind
         * "LIST" with field "page" gives "CMQ_LIST_PAGE".
         */
        @JvmStatic
        fun throwInvalidField(kind: String, field: String) {
            val allowedFields = QueryFieldSets.baseFields + QueryFieldSets.entityFields +
                QueryFieldSets.listFields + QueryFieldSets.statusFields + QueryFieldSets.extraFields +
                setOf("items", "item", "page", "size", "has_more", "operation")
            // Only field names in the allowed set are echoed, upper-cased with Locale.ROOT; any
            // other name is replaced by the literal "FIELD", so "secret" gives "CMQ_LIST_FIELD".
            // The set is rebuilt on each call.
            val key = field.takeIf { it in allowedFields }?.uppercase(Locale.ROOT) ?: "FIELD"
            throw ApiException(StringConcat.concat("CMQ_", kind, "_", key))
        }

        /**
         * The issue string becomes the ApiException message only when condition is false.
         */
        @JvmStatic
        fun requireCondition(issue: String, condition: Boolean) {
            if (!condition) throw ApiException(issue)
        }

        /**
         * A context without a Job counts as active.
         */
        @JvmStatic
        fun CoroutineContext.isJobActive(): Boolean = this[Job]?.isActive ?: true

        /**
         * Calls every registered handler and then always reports to the current thread's
         * uncaught-exception handler. Returning normally from a handler does not stop that final
         * report.
         */
        @JvmStatic
        fun CoroutineContext.handleCoroutineException(
            e: Throwable
        ) {
            // A handler that throws does not stop the others. Its failure goes to the thread
            // handler, wrapped with e suppressed unless it rethrew e itself.
            for (handler in ExceptionHandlerRegistry.handlers) {
                try {
                    handler.handleException(this, e)
                } catch (t: Throwable) {
                    // Use thread's handler if handler is misbehaving
                    val currentThread = Thread.currentThread()
                    currentThread.uncaughtExceptionHandler.uncaughtException(
                        currentThread,
                        if (e === t) e else RuntimeException(
                            "Exception while trying to handle coroutine exception",
                            t
                        ).also { it.addSuppressed(e) }
                    )
                }
            }
            // Always report to the thread's handler as well
            try {
                // The context description is attached as a suppressed exception. Any failure of
                // that attachment is ignored so the report below still happens.
                e.addSuppressed(ContextDiagnosticException(this))
            } catch (t: Throwable) {
            }
            val currentThread = Thread.currentThread()
            // Thread.getUncaughtExceptionHandler falls back to the thread's group when none is
            // set, so this call always has a target.
            currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, e)
        }

        /**
         * Registers node to run when job completes and returns the handle that detaches it.
         */
        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun disposeOnCompletion(job: JobHandle, node: JobSupportNode): DisposableHandle {
            // JobCore gets the node attached directly. Other jobs go through invokeOnCompletion
            // with the node's own cancelling flag and invokeImmediately set to true, so an already
            // finished job runs the node at once.
            if (job is JobCore) {
                return job.attachNode(true, node)
            }
            return job.invokeOnCompletion(node.isOnCancelling(), true, node::invoke)
        }

        /**
         * Creates a CompletableJob with no parent, so cancelling it never reaches any other job.
         */
        @JvmStatic
        fun newJob(): CompletableJob = Job(null)

        /**
         * Identity comparison with the CLOSED marker; an equal but distinct object does not count.
         */
        @JvmStatic
        fun isClosedSegment(value: Any?): Boolean = value === SegmentMarkers.CLOSED

        /**
         * Accepts 16 to 128 chars inclusive, drawn only from letters, digits, '.', '_', ':' and
         * '-'.
         */
        @JvmStatic
        fun isValidToken(value: String): Boolean {
            val length = value.length
            return length in 16..128 && RegexUtil.matches("^[A-Za-z0-9._:-]+$", value)
        }

        /**
         * Returns the field's text, or null when the field is missing, has no text, or is blank.
         */
        @JvmStatic
        fun getStringValue(target: JsonFields, fieldName: String): String? {
            // The cast fails for a stored value that is not a JsonNode; a missing field gives
            // null.
            val node = target.get(fieldName) as JsonNode?
            if (node != null) {
                val text = JsonNodes.asScalar(node).textOrNull()
                if (text != null && !text.isBlank()) {
                    return text
                }
            }
            return null
        }

        /**
         * A null manager, a throwing or null showEcpm, or nothing usable gives RewardPayload().
         * The revenue is the ecpm string times 10^4, rounded half-up, and clamped to
         * 0..1,000,000,000; for example, "12.34567" gives 123457 with currency "CNY".
         */
        @JvmStatic
        fun buildEcpmInfo(manager: MediationBaseManager?): RewardPayload {
            val ecpmInfo: MediationAdEcpmInfo = runCatching { manager?.showEcpm }.getOrNull() ?: return RewardPayload()

            // The SDK name is trimmed and lower-cased. A name longer than 40 chars or with chars
            // outside the pattern becomes "", not a partial name.
            val source = ecpmInfo.sdkName.orEmpty()
                .trim()
                .lowercase()
                .takeIf { it.length <= 40 && RegexUtil.matches("^[a-z0-9_.:-]+$", it) }
                .orEmpty()

            // Unparseable, zero or negative values become 0 through the chain of nulls, so "abc"
            // and "0" both end as 0.
            val revenueEcpm = ecpmInfo.ecpm
                ?.trim()
                ?.toBigDecimalOrNull()
                ?.takeIf { it.signum() > 0 }
                ?.let { revenue ->
                    runCatching {
                        // longValueExact throws ArithmeticException for a result beyond Long
                        // range. runCatching turns that into 0 rather than the clamp ceiling.
                        revenue
                            .movePointRight(4)
                            .setScale(0, RoundingMode.HALF_UP)
                            .longValueExact()
                    }.getOrDefault(0L)
                }
                ?.coerceIn(0L, 1_000_000_000L)
                ?: 0L

            // The currency is set only when there is positive revenue, so an empty payload never
            // carries "CNY".
            return RewardPayload(
                source,
                revenueEcpm,
                if (revenueEcpm > 0L) "CNY" else ""
            )
        }
    }

    /**
     * Writes UTF-8 for input into dest between offset and offset + length and returns the index
     * just past the last byte written. Example: "aé" at offset 0 with length 10 writes 61 C3 A9
     * and returns 3. Running out of room throws ArrayIndexOutOfBoundsException, and an unpaired
     * surrogate throws UnpairedSurrogateException.
     */
    fun encodeUtf8(input: CharSequence, dest: ByteArray, offset: Int, length: Int): Int {
        when (type) {
            0 -> {
                val inputLength = input.length
                // limit is the exclusive end of the writable range. Every branch checks that the
                // whole multi-byte form fits before writing any of it.
                val limit = length + offset
                var i = 0
                while (i < inputLength) {
                    val position = i + offset
                    if (position >= limit) {
                        break
                    }
                    val codePoint: Char = input[i]
                    if (codePoint.code >= 0x80) {
                        break
                    }
                    dest[position] = codePoint.code.toByte()
                    i++
                }
                // The input was all ASCII and fit, so its byte count equals its char count.
                if (i == inputLength) {
                    return offset + inputLength
                }
                // When the ASCII loop stopped because the range was full, the next char fails
                // every size check below and ends in the out-of-room exception.
                var position = offset + i
                while (i < inputLength) {
                    val codePoint: Char = input[i]
                    if (codePoint.code < 0x80 && position < limit) {
                        dest[position++] = codePoint.code.toByte()
                    } else if (codePoint.code < 0x800 && position <= limit - 2) { // 11 bits, two UTF-8 bytes
                        // 0xF shl 6 gives the 0xC0 lead after toByte, as in writeUtf8.
                        dest[position++] = (0xF shl 6 or (codePoint.code ushr 6)).toByte()
                        dest[position++] = (0x80 or (codePoint.code and 0x3F)).toByte()
                    } else if ((codePoint.code < 0xD800 || 0xDFFF < codePoint.code) && position <= limit - 3) { // 16 bits, three UTF-8 bytes
                        dest[position++] = (0xF shl 5 or (codePoint.code ushr 12)).toByte()
                        dest[position++] = (0x80 or (codePoint.code ushr 6 and 0x3F)).toByte()
                        dest[position++] = (0x80 or (codePoint.code and 0x3F)).toByte()
                    } else {
                        // Surrogates are handled only with four bytes of room. i is advanced twice
                        // for a valid pair, once by ++i and once before continue, to skip both
                        // halves.
                        if (position <= limit - 4) {
                            if (i + 1 != input.length) {
                                val low = input[++i]
                                if (Character.isSurrogatePair(codePoint, low)) {
                                    val codePoint2: Int = Character.toCodePoint(codePoint, low)
                                    dest[position++] = (0xF shl 4 or (codePoint2 ushr 18)).toByte()
                                    dest[position++] = (0x80 or (codePoint2 ushr 12 and 0x3F)).toByte()
                                    dest[position++] = (0x80 or (codePoint2 ushr 6 and 0x3F)).toByte()
                                    dest[position++] = (0x80 or (codePoint2 and 0x3F)).toByte()
                                    i++
                                    continue
                                }
                            }
                            throw UnpairedSurrogateException(i - 1, inputLength)
                        }
                        // Without room, pairing is still checked first, so an unpaired surrogate
                        // is reported as such rather than as lack of space.
                        if (codePoint.code in 0xD800..0xDFFF) {
                            if (i + 1 == input.length || !Character.isSurrogatePair(codePoint, input[i + 1])) {
                                throw UnpairedSurrogateException(i, inputLength)
                            }
                        }
                        // Reached when a BMP char or a valid pair does not fit, or when an ASCII
                        // char arrives with the range full.
                        throw ArrayIndexOutOfBoundsException("Failed writing $codePoint at index $position")
                    }
                    i++
                }
                return position
            }
            else -> {
                // Addresses count from offset as passed to UnsafeAccess, and offset2 is the
                // exclusive end of the writable range.
                var address: Long = offset.toLong()
                val offset2: Long = length + address

                val inputLength: Int = input.length
                // Every char needs at least one byte, so more chars than length can never fit, and
                // the target range must lie inside dest. This up-front check is what keeps the
                // unchecked ASCII loop below within bounds.
                if (inputLength > length || dest.size - length < offset) {
                    throw ArrayIndexOutOfBoundsException(
                        "Failed writing " + input[inputLength - 1] + " at index " + (offset + length)
                    )
                }
                // ASCII is copied without per-byte limit checks, relying on inputLength <= length
                // from the check above.
                var index = 0
                while (index < inputLength) {
                    val ch: Char = input[index]
                    if (ch.code >= 0x80) {
                        break
                    }
                    UnsafeAccess.putByte(dest, address, ch.code.toByte())
                    index++
                    address++
                }
                // address started at offset, so this equals offset plus the bytes written.
                if (index == inputLength) {
                    return address.toInt()
                }
                while (index < inputLength) {
                    val ch: Char = input[index]
                    if (ch.code < 0x80 && address < offset2) {
                        UnsafeAccess.putByte(dest, address++, ch.code.toByte())
                    } else if (ch.code < 0x800 && address <= offset2 - 2) { // 11 bits, two UTF-8 bytes
                        UnsafeAccess.putByte(dest, address++, (0xF shl 6 or (ch.code ushr 6)).toByte())
                        UnsafeAccess.putByte(dest, address++, (0x80 or (ch.code and 0x3F)).toByte())
                    } else if ((ch.code < 0xD800 || 0xDFFF < ch.code) && address <= offset2 - 3) { // 16 bits, three UTF-8 bytes
                        UnsafeAccess.putByte(dest, address++, (0xF shl 5 or (ch.code ushr 12)).toByte())
                        UnsafeAccess.putByte(
                            dest,
                            address++,
                            (0x80 or (ch.code ushr 6 and 0x3F)).toByte()
                        )
                        UnsafeAccess.putByte(dest, address++, (0x80 or (ch.code and 0x3F)).toByte())
                    } else {
                        // Surrogate pairs need four bytes of room, and a valid pair consumes two
                        // chars, as in the type 0 branch.
                        if (address <= offset2 - 4) {
                            if (index + 1 != inputLength) {
                                val low = input[++index]
                                if (Character.isSurrogatePair(ch, low)) {
                                    val codePoint: Int = Character.toCodePoint(ch, low)
                                    UnsafeAccess.putByte(dest, address++, (0xF shl 4 or (codePoint ushr 18)).toByte())
                                    UnsafeAccess.putByte(
                                        dest,
                                        address++,
                                        (0x80 or (codePoint ushr 12 and 0x3F)).toByte()
                                    )
                                    UnsafeAccess.putByte(
                                        dest,
                                        address++,
                                        (0x80 or (codePoint ushr 6 and 0x3F)).toByte()
                                    )
                                    UnsafeAccess.putByte(dest, address++, (0x80 or (codePoint and 0x3F)).toByte())
                                    index++
                                    continue
                                }
                            }
                            throw UnpairedSurrogateException(index - 1, inputLength)
                        }
                        // Don't allow any unpaired surrogates.
                        if (ch.code in 0xD800..0xDFFF) {
                            if (index + 1 == inputLength || !Character.isSurrogatePair(ch, input[index + 1])) {
                                throw UnpairedSurrogateException(index, inputLength)
                            }
                        }
                        throw ArrayIndexOutOfBoundsException("Failed writing $ch at index $address")
                    }
                    index++
                }
                return address.toInt()
            }
        }
    }

    /**
     * Checks that bytes[offset until limit] is well-formed UTF-8. Overlong forms, encoded
     * surrogates, code points above U+10FFFF, stray continuation bytes and sequences cut off at
     * limit are rejected, and an empty range is valid.
     */
    fun isValidUtf8(bytes: ByteArray, offset: Int, limit: Int): Boolean {
        when (type) {
            0 -> {
                var index = offset
                // Skip the leading ASCII run.
                while (index < limit && bytes[index] >= 0) {
                    index++
                }
                if (index < limit) {
                    while (index < limit) {
                        val next = index + 1
                        val byte0 = bytes[index].toInt()
                        if (byte0 < 0) {
                            // Leads below -32 are 0x80..0xDF. Those below -62 (0x80..0xC1) are
                            // stray continuation bytes or overlong leads and fall through to
                            // return false.
                            if (byte0 < -32) {
                                // Two byte sequence; an incomplete one at the end is invalid.
                                if (next >= limit) {
                                    return false
                                }
                                // -62 is 0xC2, the smallest lead that is not overlong. The
                                // continuation byte must be at most -65 (0xBF).
                                if (byte0 >= -62) {
                                    index += 2
                                    if (bytes[next] <= -65) {
                                        continue
                                    }
                                }
                            } else if (byte0 < -16) {
                                // Three byte sequence; reject overlong and surrogate encodings.
                                if (next >= limit - 1) {
                                    // A three-byte sequence missing bytes at limit is handed to
                                    // Utf8Util.trailingCodePoint, and only a result of 0 counts as
                                    // valid.
                                    return Utf8Util.trailingCodePoint(bytes, next, limit) == 0
                                }
                                val third = index + 2
                                val byte1 = bytes[next].toInt()
                                // After lead 0xE0 (-32) the second byte must be at least 0xA0
                                // (-96), which rejects overlong forms. After lead 0xED (-19) it
                                // must be below 0xA0, which rejects UTF-16 surrogates.
                                if (byte1 <= -65 && (byte0 != -32 || byte1 >= -96) && (byte0 != -19 || byte1 < -96)) {
                                    index += 3
                                    if (bytes[third] <= -65) {
                                        continue
                                    }
                                }
                            } else {
                                // Four byte sequence.
                                if (next >= limit - 2) {
                                    return Utf8Util.trailingCodePoint(bytes, next, limit) == 0
                                }
                                val third = index + 2
                                var byte1 = bytes[next].toInt()
                                if (byte1 <= -65) {
                                    // Adding 112 turns continuations 0x80..0xBF into -16..47.
                                    // byte0 shl 28 keeps only the lead's low nibble in the top
                                    // bits. The sum must lie in [0, 2^30): lead F0 then needs
                                    // byte1 >= 0x90, F4 needs byte1 <= 0x8F, and F5..FF always
                                    // fail.
                                    byte1 += 112
                                    if ((byte1 + (byte0 shl 28)) shr 30 == 0) {
                                        val fourth = index + 3
                                        if (bytes[third] <= -65) {
                                            index += 4
                                            if (bytes[fourth] <= -65) {
                                                continue
                                            }
                                        }
                                    }
                                }
                            }
                            return false
                        }
                        index = next
                    }
                }
                return true
            }
            else -> {
                // OR-ing the three values is negative exactly when any one of them is, so one test
                // covers a negative offset, a negative limit and a limit past the array.
                if ((offset or limit or (bytes.size - limit)) < 0) {
                    throw ArrayIndexOutOfBoundsException(
                        String.format("Array length=%d, index=%d, limit=%d", bytes.size, offset, limit)
                    )
                }
                val offsetAddress = offset.toLong()
                val total = (limit - offsetAddress).toInt()
                var asciiCount = 0
                // The ASCII prescan runs only for ranges of 16 bytes or more; shorter ranges go
                // straight to the main loop, which skips ASCII as well.
                if (total >= 16) {
                    var address = offsetAddress
                    while (true) {
                        if (asciiCount >= total) {
                            asciiCount = total
                            break
                        }
                        if (UnsafeAccess.getByte(bytes, address++) < 0) {
                            break
                        }
                        asciiCount++
                    }
                }
                // remaining counts the unread bytes including the next lead. The inner loop stops
                // with address already past that lead.
                var remaining = total - asciiCount
                var address = offsetAddress + asciiCount
                while (true) {
                    var byte0 = 0
                    while (remaining > 0) {
                        byte0 = UnsafeAccess.getByte(bytes, address++).toInt()
                        if (byte0 < 0) {
                            break
                        }
                        remaining--
                    }
                    if (remaining == 0) {
                        return true
                    }
                    // left is the number of bytes after the lead, which the branches compare with
                    // their sequence length.
                    val left = remaining - 1
                    if (byte0 < -32) {
                        if (left == 0) {
                            return false
                        }
                        remaining -= 2
                        if (byte0 >= -62 && UnsafeAccess.getByte(bytes, address++) <= -65) {
                            continue
                        }
                    } else if (byte0 < -16) {
                        if (left < 2) {
                            // For a negative lead, incompleteStateFor never returns 0, so a
                            // truncated sequence at the end is always reported invalid.
                            return incompleteStateFor(bytes, byte0, address, left) == 0
                        }
                        remaining -= 3
                        val byte1 = UnsafeAccess.getByte(bytes, address).toInt()
                        if (byte1 <= -65 && (byte0 != -32 || byte1 >= -96) && (byte0 != -19 || byte1 < -96)) {
                            val third = address + 1
                            address += 2
                            if (UnsafeAccess.getByte(bytes, third) <= -65) {
                                continue
                            }
                        }
                    } else {
                        if (left < 3) {
                            return incompleteStateFor(bytes, byte0, address, left) == 0
                        }
                        remaining -= 4
                        var byte1 = UnsafeAccess.getByte(bytes, address).toInt()
                        if (byte1 <= -65) {
                            byte1 += 112
                            // Same packed range test as the type 0 branch: it rejects overlong F0
                            // forms, code points above U+10FFFF, and leads F5..FF.
                            if ((byte1 + (byte0 shl 28)) shr 30 == 0) {
                                val fourth = address + 2
                                if (UnsafeAccess.getByte(bytes, address + 1) <= -65) {
                                    address += 3
                                    if (UnsafeAccess.getByte(bytes, fourth) <= -65) {
                                        continue
                                    }
                                }
                            }
                        }
                    }
                    return false
                }
            }
        }
    }

    /**
     * Decodes bytes[offsetIn until offsetIn + byteCount] into a String. A multi-byte sequence cut
     * off by the end throws ProtocolException.invalidUtf8(), and the bytes inside each sequence
     * are checked by IdCodec. A byteCount of 0 returns "".
     */
    @Throws(ProtocolException::class)
    fun decodeUtf8(bytes: ByteArray, offsetIn: Int, byteCount: Int): String {
        var offset = offsetIn
        // Bounds check the array slice once up front.
        if ((offset or byteCount or (bytes.size - offset - byteCount)) < 0) {
            throw ArrayIndexOutOfBoundsException(
                String.format("buffer length=%d, index=%d, size=%d", bytes.size, offset, byteCount)
            )
        }
        val offsetEnd = offset + byteCount

        // Every UTF-8 byte yields at most one char, since four bytes give only two, so byteCount
        // chars always suffice.
        val chars = CharArray(byteCount)
        var size = 0

        when (type) {
            0 -> {
                // The leading ASCII run is copied straight across until the first byte with the
                // high bit set.
                while (offset < offsetEnd) {
                    val b0 = bytes[offset]
                    if (b0 < 0) {
                        break
                    }
                    offset++
                    chars[size++] = b0.toInt().toChar()
                }
                // Everything that remains involves multibyte code points, multiple char instances, or both.
                while (offset < offsetEnd) {
                    // An ASCII byte inside the mixed part starts another tight copy loop, so runs
                    // of plain text skip the multi-byte checks.
                    val b0 = bytes[offset++]
                    if (b0 >= 0) {
                        chars[size++] = b0.toInt().toChar()
                        while (offset < offsetEnd) {
                            val b: Byte = bytes[offset]
                            if (b < 0) {
                                break
                            }
                            offset++
                            chars[size++] = b.toInt().toChar()
                        }
                    } else if (b0 < -32) { // two UTF-8 bytes
                        // The sequence length comes from the lead byte's range. The bound is
                        // checked before reading so a truncated tail cannot read past offsetEnd.
                        if (offset >= offsetEnd) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = bytes[offset++]
                        IdCodec.decodeTwoBytes(b0, b1, chars, size++)
                    } else if (b0 < -16) { // three UTF-8 bytes
                        if (offset >= offsetEnd - 1) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = bytes[offset++]
                        val b2 = bytes[offset++]
                        IdCodec.decodeThreeBytes(
                            b0,
                            b1,
                            b2,
                            chars,
                            size++
                        )
                    } else { // four UTF-8 bytes
                        if (offset >= offsetEnd - 2) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = bytes[offset++]
                        val b2 = bytes[offset++]
                        val b3 = bytes[offset++]
                        IdCodec.decodeFourBytes(
                            b0,
                            b1,
                            b2,
                            b3,
                            chars,
                            size++
                        )
                        // The pair of chars from decodeFourBytes takes two slots, so size moves
                        // twice for one code point. For example, F0 9F 98 80 adds 2 to size.
                        size++ // 4 bytes, 2 chars
                    }
                }
                return String(chars, 0, size)
            }
            else -> {
                // Same two-phase decode as type 0, with reads done through UnsafeAccess at the
                // byte offset as a Long.
                while (offset < offsetEnd) {
                    val b0 = UnsafeAccess.getByte(bytes, offset.toLong())
                    if (b0 < 0) {
                        break
                    }
                    offset++
                    chars[size++] = b0.toInt().toChar()
                }
                while (offset < offsetEnd) {
                    val b0 = UnsafeAccess.getByte(bytes, offset.toLong())
                    offset++
                    if (b0 >= 0) {
                        chars[size++] = b0.toInt().toChar()
                        while (offset < offsetEnd) {
                            val b: Byte = UnsafeAccess.getByte(bytes, offset.toLong())
                            if (b < 0) {
                                break
                            }
                            offset++
                            chars[size++] = b.toInt().toChar()
                        }
                    } else if (b0 < -32) { // two UTF-8 bytes
                        if (offset >= offsetEnd) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = UnsafeAccess.getByte(bytes, offset.toLong())
                        offset++
                        IdCodec.decodeTwoBytes(b0, b1, chars, size++)
                    } else if (b0 < -16) { // three UTF-8 bytes
                        if (offset >= offsetEnd - 1) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = UnsafeAccess.getByte(bytes, offset.toLong())
                        val b2 = UnsafeAccess.getByte(bytes, (offset + 1).toLong())
                        offset += 2
                        IdCodec.decodeThreeBytes(
                            b0,
                            b1,
                            b2,
                            chars,
                            size++
                        )
                    } else { // four UTF-8 bytes
                        if (offset >= offsetEnd - 2) {
                            throw ProtocolException.invalidUtf8()
                        }
                        val b1 = UnsafeAccess.getByte(bytes, offset.toLong())
                        val b2 = UnsafeAccess.getByte(bytes, (offset + 1).toLong())
                        val b3 = UnsafeAccess.getByte(bytes, (offset + 2).toLong())
                        offset += 3
                        IdCodec.decodeFourBytes(
                            b0,
                            b1,
                            b2,
                            b3,
                            chars,
                            size++
                        )
                        // As in the type 0 branch, the second increment leaves room for the second
                        // char of the four-byte code point.
                        size++ // 4 bytes, 2 chars
                    }
                }
                return String(chars, 0, size)
            }
        }
    }
}
