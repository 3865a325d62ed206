/*
 * Computes UTF-8 lengths and writes UTF-8 into ByteBuffers, choosing a direct-memory or safe
 * ErrorFormatter once at class load. encodedLength scans ASCII and two-byte chars inline and hands
 * the rest to encodedLengthGeneral. encodeUtf8 sends heap buffers to the chosen formatter, writes
 * direct buffers through UnsafeAccess when that mode is active, and otherwise falls back to
 * ErrorFormatter.writeUtf8. Unpaired surrogates raise UnpairedSurrogateException in both counting
 * and encoding.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class Utf8Util {

    /**
     * Direct-memory mode needs both unsafe buffer access and unsafe array access on a non-Android
     * runtime; its type 1 enables the native-memory branch of encodeUtf8.
     */
    public static final ErrorFormatter IMPLEMENTATION =
            UnsafeAccess.hasUnsafeBufferAccess && UnsafeAccess.hasUnsafeArrayAccess && !RuntimeCheck.isAndroidPlatform()
                    ? new ErrorFormatter(1) // Direct-memory mode
                    : new ErrorFormatter(0); // Safe mode

    /**
     * Returns the UTF-8 byte count. Throws UnpairedSurrogateException for an unpaired surrogate,
     * and IllegalArgumentException if the count exceeds int range.
     */
    public static int encodedLength(String sequence) {
        int utf16Length = sequence.length();
        int utf8Length = utf16Length;
        int i = 0;

        // This loop optimizes for pure ASCII.
        while (i < utf16Length && sequence.charAt(i) < 0x80) {
            i++;
        }

        // This loop optimizes for chars less than 0x800.
        for (; i < utf16Length; i++) {
            char c = sequence.charAt(i);
            if (c < 0x800) {
                // Adds 1 exactly when c exceeds 0x7f. For c = 0xE9, 0x7f - c = -106 is negative,
                // so the shift yields 1; for c = 0x41 it yields 0.
                utf8Length += ((0x7f - c) >>> 31); // branch free!
            } else {
                // The general pass counts from i to the end, so the loop stops after it.
                utf8Length += encodedLengthGeneral(sequence, i);
                break;
            }
        }

        if (utf8Length < utf16Length) {
            // Necessary and sufficient condition for overflow because of maximum 3x expansion
            throw new IllegalArgumentException(
                    "UTF-8 length does not fit in int: " + (utf8Length + (1L << 32)));
        }
        return utf8Length;
    }

    /**
     * Returns only the bytes beyond one per char, for chars from start onward: 1 for chars above
     * 0x7f and below 0x800, 2 for other non-surrogates, and 2 for each valid high surrogate with
     * its low half skipped, so a pair totals 4 with its two base bytes.
     */
    private static int encodedLengthGeneral(String sequence, int start) {
        int utf16Length = sequence.length();
        int utf8Length = 0;
        for (int i = start; i < utf16Length; i++) {
            char c = sequence.charAt(i);
            if (c < 0x800) {
                utf8Length += (0x7f - c) >>> 31; // branch free!
            } else {
                utf8Length += 2;
                if (Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE) {
                    // Check that we have a well-formed surrogate pair.
                    int cp = Character.codePointAt(sequence, i);
                    if (cp < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                        throw new UnpairedSurrogateException(i, utf16Length);
                    }
                    i++;
                }
            }
        }
        return utf8Length;
    }

    // Packs the incomplete trailing bytes into one int, or returns -1 if they are malformed.
    public static int trailingCodePoint(byte[] bytes, int index, int limit) {
        byte byte1 = bytes[index - 1];
        // The gap between limit and index, 0 to 2, says how many bytes after byte1 are present;
        // any other gap throws AssertionError.
        switch (limit - index) {
            case 0:
                if (byte1 > -12) {
                    return -1;
                }
                return byte1;
            case 1: {
                byte byte2 = bytes[index];
                if (byte1 <= -12 && byte2 <= -65) {
                    return byte2 << 8 ^ byte1;
                }
                return -1;
            }
            case 2: {
                byte byte2 = bytes[index];
                byte byte3 = bytes[index + 1];
                if (byte1 <= -12 && byte2 <= -65 && byte3 <= -65) {
                    return byte3 << 16 ^ (byte2 << 8 ^ byte1);
                }
                return -1;
            }
            default:
                throw new AssertionError();
        }
    }

    public static void encodeUtf8(ByteBuffer buffer, String s) {
        if (buffer.hasArray()) {
            // The backing array may start at an offset. The formatter is given an array index, and
            // subtracting arrayOffset turns its returned index back into a buffer position.
            int oldPosition = buffer.arrayOffset();
            ((Buffer) buffer).position(
                    IMPLEMENTATION.encodeUtf8(
                            s, buffer.array(), oldPosition + buffer.position(), buffer.remaining())
                            - oldPosition);
        } else if (buffer.isDirect()) {
            // Type 0 (safe mode) hands the whole write to ErrorFormatter.writeUtf8.
            switch (IMPLEMENTATION.type) {
                case 0:
                    ErrorFormatter.writeUtf8(s, buffer);
                    break;
                default: {
                    // Writes straight into the buffer's native memory.
                    long address = UnsafeAccess.memory.getLong(buffer, UnsafeAccess.bufferAddressOffset);
                    // out and outLimit are absolute native addresses of the position and the
                    // limit; for example, address A with position 4 and limit 10 leaves 6 bytes
                    // between them.
                    long out = buffer.position() + address;
                    long outLimit = buffer.limit() + address;
                    int utf16Length = s.length();
                    // Each char needs at least one byte, so a string longer than the space left
                    // fails at once, before any write, and the message uses the last char and the
                    // limit.
                    if (utf16Length <= outLimit - out) {
                        int i = 0;
                        // ASCII prefix loop: one byte per char with no range checks, because the
                        // length test above already guarantees room.
                        while (i < utf16Length) {
                            char c = s.charAt(i);
                            if (c >= 0x80) {
                                break;
                            }
                            UnsafeAccess.putByte(out, (byte) c);
                            i++;
                            out = 1L + out;
                        }
                        if (i == utf16Length) {
                            ((Buffer) buffer).position((int) (out - address));
                            break;
                        }
                        for (; i < utf16Length; i++) {
                            char c = s.charAt(i);
                            if (c < 0x80 && out < outLimit) {
                                UnsafeAccess.putByte(out, (byte) c);
                                out += 1L;
                            } else if (c < 0x800 && out <= outLimit - 2L) {
                                long next = out + 1L;
                                UnsafeAccess.putByte(out, (byte) (c >>> 6 | 0x3c0));
                                out += 2L;
                                UnsafeAccess.putByte(next, (byte) (c & 0x3f | 0x80));
                            } else {
                                // Surrogates, and any char that fits no earlier form and lacks
                                // room for three bytes, take this branch; other chars fall through
                                // to the three-byte form below.
                                if (c >= Character.MIN_SURROGATE && Character.MAX_SURROGATE >= c || out > outLimit - 3L) {
                                    // With four bytes free, a valid high-low pair is written as
                                    // one four-byte sequence and the loop resumes after the low
                                    // half; a lone surrogate throws.
                                    if (out <= outLimit - 4L) {
                                        int nextIndex = i + 1;
                                        if (nextIndex != utf16Length) {
                                            char low = s.charAt(nextIndex);
                                            if (Character.isSurrogatePair(c, low)) {
                                                int codePoint = Character.toCodePoint(c, low);
                                                UnsafeAccess.putByte(out, (byte) (codePoint >>> 18 | 0xf0));
                                                UnsafeAccess.putByte(out + 1L,
                                                        (byte) (codePoint >>> 12 & 0x3f | 0x80));
                                                long next = out + 3L;
                                                UnsafeAccess.putByte(out + 2L,
                                                        (byte) (codePoint >>> 6 & 0x3f | 0x80));
                                                out += 4L;
                                                UnsafeAccess.putByte(next, (byte) (codePoint & 0x3f | 0x80));
                                                i = nextIndex;
                                                continue;
                                            }
                                            i = nextIndex;
                                        }
                                        i--;
                                        throw new UnpairedSurrogateException(i, utf16Length);
                                    }
                                    // With too little room, an unpaired surrogate is still
                                    // reported as UnpairedSurrogateException before the
                                    // out-of-space error.
                                    if (Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE) {
                                        int nextIndex = i + 1;
                                        if (nextIndex == utf16Length || !Character.isSurrogatePair(c, s.charAt(nextIndex))) {
                                            throw new UnpairedSurrogateException(i, utf16Length);
                                        }
                                    }
                                    throw new ArrayIndexOutOfBoundsException(
                                            "Failed writing " + c + " at index " + out);
                                }
                                // Three-byte form, reached only by non-surrogate chars from 0x800
                                // up that have room for three bytes.
                                UnsafeAccess.putByte(out, (byte) (c >>> 12 | 0x1e0));
                                long next = out + 2L;
                                UnsafeAccess.putByte(out + 1L, (byte) (c >>> 6 & 0x3f | 0x80));
                                out += 3L;
                                UnsafeAccess.putByte(next, (byte) (c & 0x3f | 0x80));
                            }
                        }
                        ((Buffer) buffer).position((int) (out - address));
                        break;
                    }
                    utf16Length--;
                    char last = s.charAt(utf16Length);
                    int bufferLimit = buffer.limit();
                    throw new ArrayIndexOutOfBoundsException(
                            "Failed writing " + last + " at index " + bufferLimit);
                }
            }
        } else {
            // Buffers with neither a backing array nor direct memory also go through
            // ErrorFormatter.writeUtf8.
            ErrorFormatter.writeUtf8(s, buffer);
        }
    }
}
