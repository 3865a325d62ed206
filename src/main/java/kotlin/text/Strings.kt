/*
 * Delegates to Kotlin standard-library text functions under fixed names, sometimes pinning an
 * argument such as case sensitivity, a missing-delimiter fallback or the pad character. Each
 * function stands alone, with no shared state or call order. Parameter order varies, with the text
 * sometimes after an index or count, so calls must follow each signature.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("AppStringsKt")

package kotlin.text

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentCollection
import androidx.compose.ui.text.AnnotatedString

/**
 * Uses the library's default indent of four spaces.
 */
fun String.prependDefaultIndent(): String = prependIndent()

/**
 * Compares length characters of text from index with the start of Infinity, ignoring case; index 1
 * and length 3 on -inf give true, and an out-of-range region gives false.
 */
fun regionMatchesInfinity(index: Int, length: Int, text: String): Boolean =
    text.regionMatches(index, "Infinity", 0, length, ignoreCase = true)

fun regionMatchesAt(text: String, thisOffset: Int, otherOffset: Int, other: String, length: Int): Boolean =
    text.regionMatches(thisOffset, other, otherOffset, length, ignoreCase = false)

fun stripPrefix(text: String, prefix: String): String = text.removePrefix(prefix)

fun stripSuffix(text: String, suffix: String): String = text.removeSuffix(suffix)

/**
 * Strips quotes only when both ends have one; a lone leading quote leaves the text unchanged.
 */
fun stripQuotes(text: String): String = text.removeSurrounding("\"")

/**
 * A count of 0 gives an empty string; a negative count throws.
 */
fun repeatString(count: Int, text: String): String = text.repeat(count)

fun String.replaceChar(old: Char, new: Char): String = replace(old, new)

fun String.replaceText(oldValue: String, newValue: String): String =
    replace(oldValue, newValue)

/**
 * The cast selects the CharSequence overload, which copies characters into a new sequence, so the
 * replacement's annotations are not kept; an endIndex below startIndex throws.
 */
fun String.replaceRangeAnnotated(
    startIndex: Int,
    endIndex: Int,
    replacement: AnnotatedString,
): CharSequence = (this as CharSequence).replaceRange(startIndex, endIndex, replacement)

/**
 * Throws unless the string has exactly one character.
 */
fun String.singleChar(): Char = single()

fun CharSequence.splitByStrings(vararg delimiters: String): List<String> =
    split(*delimiters)

fun String.splitByChars(vararg delimiters: Char): List<String> = split(*delimiters)

fun startsWithIgnoreCaseAt(startIndex: Int, text: String, prefix: String): Boolean =
    text.startsWith(prefix, startIndex, ignoreCase = true)

fun startsWithIgnoreCase(text: String, prefix: String): Boolean =
    text.startsWith(prefix, ignoreCase = true)

fun startsWithAt(startIndex: Int, text: String, prefix: String): Boolean =
    text.startsWith(prefix, startIndex)

fun startsWithChar(text: String, char: Char): Boolean = text.startsWith(char)

fun startsWithString(text: String, prefix: String): Boolean =
    text.startsWith(prefix)

/**
 * Returns an empty string when there is no newline; a, newline, b gives b.
 */
fun substringAfterNewline(text: String): String = text.substringAfter('\n', "")

fun substringAfterStrMarker(text: String): String = text.substringAfter("str=", "")

/**
 * Without a fallback, text lacking $ is returned whole, unlike the marker variants above that
 * yield an empty string.
 */
fun substringAfterDollar(text: String): String = text.substringAfter('$')

fun substringAfterDelimiter(text: String, delimiter: String): String =
    text.substringAfter(delimiter)

/**
 * a.b.c gives c; text without a dot gives an empty string.
 */
fun substringAfterLastDot(text: String): String =
    text.substringAfterLast('.', "")

fun substringAfterLastDotString(text: String): String =
    text.substringAfterLast(".", "")

fun substringAfterLastChar(text: String, char: Char): String =
    text.substringAfterLast(char)

fun substringBeforeColon(text: String): String = text.substringBefore(':', "")

fun substringBeforeBracket(text: String): String = text.substringBefore("]", "")

fun substringBeforeChar(text: String, char: Char): String =
    text.substringBefore(char)

fun substringBeforeDelimiter(text: String, delimiter: String): String =
    text.substringBefore(delimiter)

fun substringBeforeLastDot(text: String): String = text.substringBeforeLast(".")

fun substringBeforeLastChar(text: String, char: Char): String =
    text.substringBeforeLast(char)

/**
 * Strings shorter than four characters come back whole; 123456 gives 3456.
 */
fun takeLastFour(value: String): String = value.takeLast(4)

fun CharSequence.collectIntoBuilder(
    destination: PersistentCollection.Builder<Char>,
) {
    toCollection(destination)
}

// API base URL with the given trailing characters removed.
fun trimApiBaseUrl(vararg chars: Char): String =
    "https://api.service.example/index.php/apiv1/".trimEnd(*chars)

/**
 * The last chunk may be a single character: abcde gives ab, cd, e.
 */
fun String.chunkPairs(): List<String> = chunked(2)

/**
 * Uses | as the margin prefix and drops a blank first and last line.
 */
fun String.trimMarginDefault(): String = trimMargin()

fun String.containsIgnoringCase(other: String): Boolean = contains(other, ignoreCase = true)

fun CharSequence.containsChar(char: Char): Boolean = contains(char)

fun CharSequence.containsSequence(other: CharSequence): Boolean =
    contains(other)

fun String.dropFirstChar(): String = drop(1)

fun String.endsWithClassExtension(): Boolean =
    endsWith(".class", ignoreCase = true)

fun CharSequence.endsWithXmlExtension(): Boolean = endsWith(".xml")

fun CharSequence.endsWithChar(char: Char): Boolean = endsWith(char)

fun String.endsWithString(suffix: String): Boolean = endsWith(suffix)

fun String.equalsIgnoringCase(other: String): Boolean =
    equals(other, ignoreCase = true)

/**
 * A null other gives false.
 */
fun String.equalsCaseSensitive(other: String?): Boolean = equals(other, ignoreCase = false)

// Bit 2 of defaultMask makes the search start at the default index 0.
fun CharSequence.indexOfChar(
    char: Char,
    startIndex: Int,
    defaultMask: Int,
): Int = indexOf(char, if (defaultMask and 2 != 0) 0 else startIndex)

// Finds this string inside `string`; bit 2 of defaultMask makes the search start at 0.
fun String.indexOfSequenceAt(
    startIndex: Int,
    defaultMask: Int,
    string: CharSequence,
): Int = string.indexOf(this, if (defaultMask and 2 != 0) 0 else startIndex)

// Bit 2 of defaultMask makes the search start at the default index (the last one).
fun CharSequence.lastIndexOfChar(
    char: Char,
    startIndex: Int,
    defaultMask: Int,
): Int = lastIndexOf(char, if (defaultMask and 2 != 0) lastIndex else startIndex)

fun String.lastIndexOfString(other: String): Int = lastIndexOf(other)

fun String.toLineSequence(): Sequence<String> = lineSequence()

/**
 * Splits on CRLF, LF and CR line breaks.
 */
fun String.toLineList(): List<String> = lines()

/**
 * 42 padded to 5 gives 00042; a length not above the text length returns it unchanged, and a
 * negative length throws.
 */
fun padStartWithZeros(length: Int, text: String): String = text.padStart(length, '0')
