/*
 * Gathers unrelated static helpers on the companion of an abstract callback class, whose five
 * abstract methods are left to subclasses. Several helpers memoize device lookups (system
 * features, the preferred Custom Tabs package) in nullable companion fields. These start null, are
 * filled on the first call, and nothing here resets them. The JSON helpers work as recursive
 * pairs: readJsonObject and readJsonArray call each other to turn an android.util.JsonReader
 * stream into org.json trees, and writeJsonValue hands JsonPayload values to writeJsonObject,
 * which recurses with writeJsonArray. The serializer lookups end in throwSubclassNotRegistered or
 * throwSerializerNotFound when nothing matches; the rest covers hashing, size formatting, word
 * splitting, an identity policy check, coroutine startup and two Compose menus.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import java.io.CharArrayWriter
import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses implement the five callbacks below; none of the shown code calls them, so their order
 * and threading depend entirely on the caller.
 */
abstract class AdStateResolver {

    abstract fun onError(exception: Exception)

    abstract fun onRewardedAdFailedToLoad(errorCode: Int)

    abstract fun onRewardedAdLoaded()

    abstract fun printStackTrace(throwable: Throwable, writer: PrintWriter)

    abstract fun addSuppressed(throwable: Throwable, suppressed: Throwable)

    companion object {

        // Multipliers applied to each 4-byte block and to the tail in murmurHash32; changing
        // either changes every hash value produced.
        private const val MURMUR_C1 = -0x3361d2af
        private const val MURMUR_C2 = 0x1b873593

        @JvmField
        var cachedFeatureCheck: Boolean? = null

        @JvmField
        var cachedHasGoogleFeature: Boolean? = null

        // Memo for hasServicesFeature, using the same null-means-unknown rule as
        // cachedHasGoogleFeature.
        @JvmField
        var cachedHasServicesFeature: Boolean? = null

        @JvmField
        var cachedSecondaryFeatureCheck: Boolean? = null

        // Result of getPreferredCustomTabsPackage. Null is both "not computed" and "no candidate
        // found", so a device with no candidate repeats the whole package query on every call.
        @JvmField
        var cachedCustomTabsPackage: String? = null

        @JvmField
        val EMPTY_CONTINUATIONS: Array<Continuation<*>> = arrayOf()

        // Shared zero-length array returned by toArrayOrEmpty, so null or empty lists do not
        // allocate a new array.
        @JvmField
        val EMPTY_DESCRIPTORS: Array<ElementDescriptor> = arrayOf()

        @JvmField
        val SAMPLE_RATES = intArrayOf(48000, 44100, 32000)

        @JvmField
        val CHANNEL_COUNTS = intArrayOf(2, 1, 2, 3, 3, 4, 4, 5)

        @JvmStatic
        fun hasGoogleFeature(context: Context): Boolean {
            // Check-then-set memo: the package manager is asked only while the field is still
            // null.
            if (cachedHasGoogleFeature == null) {
                cachedHasGoogleFeature =
                    context.packageManager.hasSystemFeature("cn.google")
            }
            return cachedHasGoogleFeature!!
        }

        @JvmStatic
        fun hasServicesFeature(context: Context): Boolean {
            if (cachedHasServicesFeature == null) {
                val packageManager = context.packageManager
                // Both features must be present; && short-circuits, so the second query is skipped
                // when the first feature is absent.
                cachedHasServicesFeature = packageManager.hasSystemFeature("com.google.android.feature.services_updater") && packageManager.hasSystemFeature("cn.google.services")
            }
            return cachedHasServicesFeature!!
        }

        @JvmStatic
        fun getPreferredCustomTabsPackage(context: Context): String? {
            // A cached non-null package is returned at once; a cached null falls through and
            // recomputes.
            val cached = cachedCustomTabsPackage
            if (cached != null) {
                return cached
            }
            val packageManager = context.packageManager
            // Any http URL works here; the intent only probes which installed activities handle
            // plain web links.
            val intent = Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"))
            val resolveActivity = packageManager.resolveActivity(intent, 0)
            // The package the system resolves the intent to. It only matters later through the
            // contains check, so a result that is not a candidate simply never wins.
            val defaultPackage =
                if (resolveActivity == null) null else resolveActivity.activityInfo.packageName
            val customTabsPackages = ArrayList<String>()
            // A browser counts as a candidate only if its package also answers the Custom Tabs
            // service action.
            for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
                val serviceIntent = Intent()
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(resolveInfo.activityInfo.packageName)
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    customTabsPackages.add(resolveInfo.activityInfo.packageName)
                }
            }
            // Zero candidates give null, exactly one is taken as-is, and two or more go through
            // the preference rules below.
            if (customTabsPackages.isEmpty()) {
                cachedCustomTabsPackage = null
            } else if (customTabsPackages.size == 1) {
                cachedCustomTabsPackage = customTabsPackages[0]
            } else {
                // A default handler that is specialized for certain hosts and paths is not preferred
                var hasSpecializedHandler = false
                // The default handler is only considered when its package name is non-empty.
                if (!TextUtils.isEmpty(defaultPackage)) {
                    try {
                        val queryIntentActivities =
                            context.packageManager.queryIntentActivities(intent, 64)
                        // The scan looks at every returned handler, not just the default one. Any
                        // entry whose filter declares both data authorities and data paths marks
                        // the default as not preferred.
                        if (queryIntentActivities != null && queryIntentActivities.size != 0) {
                            for (resolveInfo in queryIntentActivities) {
                                val intentFilter = resolveInfo.filter
                                if (intentFilter != null && intentFilter.countDataAuthorities() != 0 &&
                                    intentFilter.countDataPaths() != 0 && resolveInfo.activityInfo != null
                                ) {
                                    hasSpecializedHandler = true
                                    break
                                }
                            }
                        }
                    } catch (e: RuntimeException) {
                        // On failure the flag stays false, so the default can still be chosen
                        // below.
                        Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
                    }
                    // The default wins only when no specialized handler was seen and it is itself
                    // a candidate; the early return skips the fixed list below.
                    if (!hasSpecializedHandler && customTabsPackages.contains(defaultPackage)) {
                        cachedCustomTabsPackage = defaultPackage
                        return cachedCustomTabsPackage
                    }
                }
                when {
                    // Fixed preference order: the first of these four names present among the
                    // candidates is kept. If none is present, the field stays null; for example,
                    // candidates [x, y] with a default outside them return null.
                    customTabsPackages.contains("com.android.chrome") -> {
                        cachedCustomTabsPackage = "com.android.chrome"
                    }
                    customTabsPackages.contains("com.chrome.beta") -> {
                        cachedCustomTabsPackage = "com.chrome.beta"
                    }
                    customTabsPackages.contains("com.chrome.dev") -> {
                        cachedCustomTabsPackage = "com.chrome.dev"
                    }
                    customTabsPackages.contains("com.google.android.apps.chrome") -> {
                        cachedCustomTabsPackage = "com.google.android.apps.chrome"
                    }
                }
            }
            return cachedCustomTabsPackage
        }

        @JvmStatic
        fun resolveAdConfig(placement: AdPlacement, normalAdConfig: AdSlotState): AdLoadState {
            // The slot config is used only when it reports valid and both its formatId and slotId
            // equal the values derived from the placement; any mismatch yields AdLoadState.NONE.
            return if (normalAdConfig.isValid() && normalAdConfig.formatId == PlacementKeys.formatIdOf(
                    placement
                ) &&
                normalAdConfig.slotId == PlacementKeys.slotIdOf(placement)
            ) {
                // On a match the returned state carries true plus the config's unitId, options and
                // extras unchanged.
                AdLoadState(
                    true,
                    normalAdConfig.unitId,
                    normalAdConfig.options,
                    normalAdConfig.extras
                )
            } else {
                AdLoadState.NONE
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // A null argument is ignored. Only IOException is swallowed; any other exception from
            // close still propagates.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    // Ignore
                }
            }
        }

        // Reads the whole file in 8192-char chunks through FileReader, so the platform default
        // charset decodes it. It returns null for a null file and for any exception, including a
        // missing or unreadable file.
        @JvmStatic
        fun readFileToString(file: File?): String? {
            if (file == null) {
                return null
            }
            var r: FileReader? = null
            try {
                r = FileReader(file)
                val buf = CharArray(8192)
                val writer = CharArrayWriter()
                while (true) {
                    val read = r.read(buf)
                    // read returns -1 at end of stream, which ends the loop and returns what was
                    // collected; an empty file yields an empty string.
                    if (read > 0) {
                        writer.write(buf, 0, read)
                    } else {
                        return writer.toString()
                    }
                }
            } catch (e: Exception) {
                return null
            } finally {
                // Runs on every exit path, including the return inside the loop, so the reader is
                // always released; close failures are ignored.
                if (r != null) {
                    try {
                        r.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // Thresholds are 1024, 1024² and 1024³. For example, 512 gives "512B", 1536 gives
        // 1536/1024 = 1.5 → "1.5KB", and 1048576 gives "1MB" because whole values drop the
        // decimal.
        @JvmStatic
        fun formatFileSize(size: Long): String {
            return when {
                size < 1024 ->{
                    "${size}B"
                }
                size < 1048576 -> {
                    formatOneDecimal(size / 1024.0) + "KB"
                }
                size < 1073741824 -> {
                    formatOneDecimal((size / 1024.0) / 1024.0) + "MB"
                }
                else -> {
                    formatOneDecimal(((size / 1024.0) / 1024.0) / 1024.0) + "GB"
                }
            }
        }

        // Rounds to one decimal with Math.rint, which breaks exact .5 ties toward even. For
        // example, 2.25 → rint(22.5) = 22 → "2.2", and 3.0 → "3" because whole results print
        // without ".0".
        @JvmStatic
        fun formatOneDecimal(d: Double): String {
            val round = Math.rint(d * 10.0) / 10.0
            return if (round % 1.0 == 0.0) (round.toInt()).toString() else round.toString()
        }

        /** MurmurHash3 (x86, 32-bit) of the string's UTF-8 bytes with seed 0. */
        @JvmStatic
        fun murmurHash32(str: String): Int {
            // The platform charset is only a fallback if UTF-8 encoding throws; otherwise the hash
            // is over UTF-8 bytes.
            val bytes: ByteArray = try {
                str.toByteArray(charset("UTF-8"))
            } catch (unused: UnsupportedEncodingException) {
                str.toByteArray(Charset.defaultCharset())
            }

            var h1 = 0
            val length = bytes.size
            var i = 0
            // Length rounded down to a multiple of 4 marks where full blocks end. For example, 7
            // bytes give one block (bytes 0–3) and a 3-byte tail.
            val roundedEnd = length and 3.inv()
            while (i < roundedEnd) {
                // Assembles four bytes little-endian. The top byte is not masked because shl 24
                // pushes its sign-extension bits out of the Int.
                var k1 =
                    (bytes[i].toInt() and 255) or ((bytes[i + 1].toInt() and 255) shl 8) or ((bytes[i + 2].toInt() and 255) shl 16) or (bytes[i + 3].toInt() shl 24)
                k1 *= MURMUR_C1
                // (k1 shl 15) or (k1 ushr 17) is a 32-bit rotate-left by 15 before the second
                // multiply.
                h1 = h1 xor (((k1 shl 15) or (k1 ushr 17)) * MURMUR_C2)
                // Rotates h1 left by 13, then multiplies by 5 and adds a constant, once per block.
                h1 = ((h1 ushr 19) or (h1 shl 13)) * 5 + -0x19ab949c
                i += 4
            }
            val tail = length and 3
            var k1 = 0
            // The tail bytes are folded from highest to lowest, like a fall-through switch: tail 3
            // uses all three, tail 2 the last two, tail 1 only one.
            if (tail == 3) {
                k1 = (bytes[roundedEnd + 2].toInt() and 255) shl 16
            }
            if (tail >= 2) {
                k1 = k1 or ((bytes[roundedEnd + 1].toInt() and 255) shl 8)
            }
            if (tail >= 1) {
                k1 = (k1 or (bytes[roundedEnd].toInt() and 255)) * MURMUR_C1
                h1 = h1 xor (((k1 ushr 17) or (k1 shl 15)) * MURMUR_C2)
            }

            // Mixing in the byte length makes inputs that differ only in trailing zero bytes hash
            // differently.
            val hash = h1 xor length
            // Final avalanche of xor-shift 16, multiply, xor-shift 13, multiply, xor-shift 16. For
            // the empty string every step stays 0, so it hashes to 0.
            val hash1 = (hash xor (hash ushr 16)) * -0x7a143595
            val hash2 = (hash1 xor (hash1 ushr 13)) * -0x3d4d51cb
            return hash2 xor (hash2 ushr 16)
        }

        // Records the sample with a SystemClock.elapsedRealtime timestamp, but only when the
        // tracker and sample are both non-null and the tracker is enabled; otherwise it does
        // nothing.
        @JvmStatic
        fun recordIfEnabled(
            samplingState: TimingTracker?, sample: TimingSample?, vararg labels: String
        ) {
            if (samplingState != null && sample != null && samplingState.enabled) {
                samplingState.record(
                    sample, SystemClock.elapsedRealtime(),
                    *labels
                )
            }
        }

        // Pairs with recordIfEnabled: a disabled tracker yields null, which later makes
        // recordIfEnabled skip. The clock is read before the check either way.
        @JvmStatic
        fun createSampleIfEnabled(samplingState: TimingTracker): TimingSample? {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            return if (samplingState.enabled) TimingSample(elapsedRealtime, null, null) else null
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getOrCreateJsonObject(key: String, jsonObject: JSONObject): JSONObject {
            // Returns the nested object under key or stores a new empty one there, so later writes
            // to the result appear in the parent. A non-object value under key is replaced.
            return jsonObject.optJSONObject(key)?:JSONObject().also {    jsonObject.put(key, it)}
        }

        // The reader must sit at BEGIN_OBJECT, and the object is consumed through its END_OBJECT.
        // Every number comes back as a Double (3 becomes 3.0), and a JSON null value throws
        // IllegalStateException.
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonObject(jsonReader: JsonReader): JSONObject {
            val jsonObject = JSONObject()
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val nextName = jsonReader.nextName()
                val peek = jsonReader.peek()
                when {
                    JsonToken.BEGIN_ARRAY == peek -> {
                        jsonObject.put(nextName, readJsonArray(jsonReader))
                    }
                    JsonToken.BEGIN_OBJECT == peek -> {
                        jsonObject.put(nextName, readJsonObject(jsonReader))
                    }
                    JsonToken.BOOLEAN == peek -> {
                        jsonObject.put(nextName, jsonReader.nextBoolean())
                    }
                    JsonToken.NUMBER == peek -> {
                        jsonObject.put(nextName, jsonReader.nextDouble())
                    }
                    JsonToken.STRING == peek -> {
                        jsonObject.put(nextName, jsonReader.nextString())
                    }
                    else -> {
                        throw IllegalStateException("unexpected json token: $peek")
                    }
                }
            }
            jsonReader.endObject()
            return jsonObject
        }

        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonArray(jsonReader: JsonReader): JSONArray {
            val jsonArray = JSONArray()
            jsonReader.beginArray()
            while (jsonReader.hasNext()) {
                val peek = jsonReader.peek()
                when {
                    JsonToken.BEGIN_ARRAY == peek -> {
                        jsonArray.put(readJsonArray(jsonReader))
                    }
                    JsonToken.BEGIN_OBJECT == peek -> {
                        jsonArray.put(readJsonObject(jsonReader))
                    }
                    JsonToken.BOOLEAN == peek -> {
                        jsonArray.put(jsonReader.nextBoolean())
                    }
                    JsonToken.NUMBER == peek -> {
                        jsonArray.put(jsonReader.nextDouble())
                    }
                    JsonToken.STRING == peek -> {
                        jsonArray.put(jsonReader.nextString())
                    }
                    else -> {
                        throw IllegalStateException("unexpected json token: $peek")
                    }
                }
            }
            jsonReader.endArray()
            return jsonArray
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStringList(jsonReader: JsonReader): ArrayList<String> {
            val arrayList = ArrayList<String>()
            jsonReader.beginArray()
            while (jsonReader.hasNext()) {
                arrayList.add(jsonReader.nextString())
            }
            jsonReader.endArray()
            return arrayList
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonObject(jsonWriter: JsonWriter, jsonObject: JSONObject) {
            try {
                jsonWriter.beginObject()
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val next = keys.next()
                    val obj = jsonObject[next]
                    when {
                        obj is String -> {
                            jsonWriter.name(next).value(obj)
                        }
                        obj is Number -> {
                            jsonWriter.name(next).value(obj)
                        }
                        obj is Boolean -> {
                            jsonWriter.name(next).value(obj)
                        }
                        obj is JSONObject -> {
                            // name() returns the same writer, so the nested object is written as
                            // this key's value.
                            writeJsonObject(jsonWriter.name(next), obj)
                        }
                        obj is JSONArray -> {
                            writeJsonArray(jsonWriter.name(next), obj)
                        }
                        else -> {
                            throw JSONException("unable to write field: $obj")
                        }
                    }
                }
                jsonWriter.endObject()
            } catch (e: JSONException) {
                // Wrapping JSONException lets callers handle a single IOException type for both
                // I/O and content errors.
                throw IOException(e)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonArray(jsonWriter: JsonWriter, jsonArray: JSONArray) {
            try {
                jsonWriter.beginArray()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray[i]
                    when {
                        obj is String -> {
                            jsonWriter.value(obj)
                        }
                        obj is Number -> {
                            jsonWriter.value(obj)
                        }
                        obj is Boolean -> {
                            jsonWriter.value(obj)
                        }
                        obj is JSONObject -> {
                            writeJsonObject(jsonWriter, obj)
                        }
                        obj is JSONArray -> {
                            writeJsonArray(jsonWriter, obj)
                        }
                        else -> {
                            throw JSONException("unable to write field: $obj")
                        }
                    }
                }
                jsonWriter.endArray()
            } catch (e: JSONException) {
                throw IOException(e)
            }
        }

        // Null becomes a JSON null, and a JsonPayload is written through its json object. Maps
        // keep only String-keyed entries (others are silently dropped), lists recurse element by
        // element, and any other type is written as null rather than failing.
        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonValue(jsonWriter: JsonWriter, obj: Any?) {
            when {
                null == obj -> {
                    jsonWriter.nullValue()
                    return
                }
                obj is Number -> {
                    jsonWriter.value(obj)
                    return
                }
                obj is Boolean -> {
                    jsonWriter.value(obj)
                    return
                }
                obj is String -> {
                    jsonWriter.value(obj)
                    return
                }
                obj is JsonPayload -> {
                    writeJsonObject(jsonWriter, obj.json)
                    return
                }
                obj is Map<*, *> -> {
                    jsonWriter.beginObject()
                    for (entry in obj.entries) {
                        val key = entry.key
                        if (key is String) {
                            writeJsonValue(jsonWriter.name(key), entry.value)
                        }
                    }
                    jsonWriter.endObject()
                    return
                }
                obj is List<*> -> {
                    jsonWriter.beginArray()
                    for (item in obj) {
                        writeJsonValue(jsonWriter, item)
                    }
                    jsonWriter.endArray()
                    return
                }
                else -> {
                    jsonWriter.nullValue()
                }
            }
            return
        }

        /**
         * Splits the text into words; every CJK letter becomes a word of its own.
         * When [keepApostrophes] is set, apostrophes count as part of a word.
         */
        @JvmStatic
        fun splitWords(str: String?, keepApostrophes: Boolean): Array<String>? {
            if (str == null) {
                return null
            }
            val arrayList = ArrayList<String>()
            val charArray = str.toCharArray()
            val length = str.length
            var i = 0
            var wordStart = 0
            var inWord = false
            while (i < length) {
                // Iterates by code point, advancing by charCount, so surrogate pairs are never
                // split.
                val codePointAt = Character.codePointAt(charArray, i)
                val charCount = Character.charCount(codePointAt)
                // Tested before the letter branch because CJK ideographs are letters too and would
                // otherwise join the surrounding word. For example, "ab中c" gives ["ab", "中", "c"].
                if (isCJKChar(codePointAt)) {
                    if (inWord) {
                        arrayList.add(String(charArray, wordStart, i - wordStart))
                    }
                    arrayList.add(String(charArray, i, charCount))
                    inWord = false
                } else if (Character.isLetterOrDigit(codePointAt) || Character.getType(
                        codePointAt
                    ) == Character.NON_SPACING_MARK.toInt() || Character.getType(
                        codePointAt
                    ) == Character.COMBINING_SPACING_MARK.toInt() ||
                    (keepApostrophes && Character.charCount(codePointAt) == 1 && Character.toChars(
                        codePointAt
                    )[0] == '\'')
                ) {
                    if (!inWord) {
                        wordStart = i
                    }
                    inWord = true
                } else {
                    if (inWord) {
                        arrayList.add(String(charArray, wordStart, i - wordStart))
                    }
                    inWord = false
                }
                i += charCount
            }
            // Flushes a word that runs to the end of the text. An empty input yields an empty
            // array, while null yields null.
            if (inWord) {
                arrayList.add(String(charArray, wordStart, i - wordStart))
            }
            return arrayList.toTypedArray()
        }

        // True only for letters in the listed Unicode blocks or in two fixed code-point ranges;
        // non-letters in those blocks return false.
        private fun isCJKChar(i: Int): Boolean {
            if (Character.isLetter(i)) {
                val of = Character.UnicodeBlock.of(i)
                if ((of === Character.UnicodeBlock.BOPOMOFO || of === Character.UnicodeBlock.BOPOMOFO_EXTENDED || of === Character.UnicodeBlock.CJK_COMPATIBILITY) || of === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || of === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT || of === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || of === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || of === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || of === Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS || of === Character.UnicodeBlock.HANGUL_JAMO || of === Character.UnicodeBlock.HANGUL_SYLLABLES || of === Character.UnicodeBlock.HIRAGANA || of === Character.UnicodeBlock.KATAKANA || of === Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || i in 65382..65437 || i in 65441..65500) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun toHashSet(descriptor: ElementDescriptor): Set<String> {
            // Descriptors that implement CachedElementNames answer directly from elementNames(),
            // skipping the loop.
            if (descriptor is CachedElementNames) {
                return descriptor.elementNames()
            }
            // Collects element names for indices 0 until elementCount(); duplicate names collapse
            // into one entry.
            val hashSet = HashSet<String>(descriptor.elementCount())
            val elementCount = descriptor.elementCount()
            for (i in 0 until elementCount) {
                hashSet.add(descriptor.elementName(i))
            }
            return hashSet
        }

        @JvmStatic
        fun toArrayOrEmpty(list: List<ElementDescriptor>?): Array<ElementDescriptor> {
            // Both null and empty lists return the shared EMPTY_DESCRIPTORS instead of a new
            // array.
            return list?.takeIf { it.isNotEmpty() }?.toTypedArray()
                ?: EMPTY_DESCRIPTORS
        }

        // Builds a TaskInfo for the channel with an empty coroutine context and the SUSPEND
        // overflow strategy.
        @JvmStatic
        fun createSuspendingBuffer(channel: FlowSource, capacity: Int): TaskInfo {
            val coerceAtLeast =
                capacity.coerceAtLeast(ChannelDefaults.MIN_CAPACITY) - capacity
            return TaskInfo(
                coerceAtLeast,
                EmptyCoroutineContext,
                OverflowStrategy.SUSPEND,
                channel
            )
        }

        @JvmStatic
        fun encodeToWriter(
            json: JsonFormat,
            writer: JsonOutput,
            serializer: ValueSerializer,
            value: SerializableValue?
        ) {
            // Encoding always starts in OBJ mode. The per-mode encoder cache is sized to the
            // number of EncodingMode entries and created fresh on each call, so nothing is reused
            // between calls.
            val mode = EncodingMode.OBJ
            val modeReuseCache = arrayOfNulls<JsonStreamEncoder>(EncodingMode.entriesList.size)
            val output = WriterOutput(writer)
            JsonStreamEncoder(output, json, mode, modeReuseCache).encodeSerializableValue(serializer, value)
        }

        @JvmStatic
        fun evaluateIdentityPolicy(config: IdentityPolicyConfig, facts: IdentityFacts): IdentityDecision {
            val packageName = config.packageName
            val trustedCertificates = config.trustedCertificates
            val channel = config.channel
            val versionCode = config.versionCode
            val protocolVersion = config.protocolVersion
            val keyId = config.keyId
            val buildId = config.buildId
            // The policy must be complete before any fact is checked: non-blank package, build id,
            // key id and channel, protocol and version codes of at least 1, and at least one
            // trusted certificate. Otherwise the result is FORMAL_IDENTITY_POLICY_INVALID.
            if (!packageName.isBlank() && !buildId.isBlank() &&
                !keyId.isBlank() && protocolVersion >= 1 && versionCode >= 1 &&
                !channel.isBlank() && !trustedCertificates.isEmpty()
            ) {
                val identity = facts.identity
                // Checks run in a fixed order and the first failure decides the reason. An
                // unverified identity passes its own failureReason through unchanged.
                if (!identity.verified) {
                    return IdentityDecision(identity.failureReason, null, false)
                }
                if (facts.packageName != config.packageName) {
                    return IdentityDecision("PACKAGE_MISMATCH", null, false)
                }
                if (facts.buildId != buildId) {
                    return IdentityDecision("BUILD_ID_MISMATCH", null, false)
                }
                if (facts.keyId != keyId) {
                    return IdentityDecision("KEY_ID_MISMATCH", null, false)
                }
                if (facts.protocolVersion != protocolVersion) {
                    return IdentityDecision("PROTOCOL_VERSION_MISMATCH", null, false)
                }
                if (facts.versionCode != versionCode) {
                    return IdentityDecision("VERSION_CODE_MISMATCH", null, false)
                }
                if (facts.channel != channel) {
                    return IdentityDecision("CHANNEL_MISMATCH", null, false)
                }
                // A null from normalize means the reported digest is unusable and stops evaluation
                // here.
                val digest = CertificateDigests.normalize(facts.certificateDigest)
                    ?: return IdentityDecision("CERTIFICATE_DIGEST_INVALID", null, false)
                val identityCertificate = facts.identity.identityCertificate
                // A missing identity certificate is normalized from an empty string, and a null
                // result gives IDENTITY_CERTIFICATE_INVALID.
                val identityDigest = CertificateDigests.normalize(identityCertificate ?: "")
                    ?: return IdentityDecision("IDENTITY_CERTIFICATE_INVALID", null, false)
                if (digest != identityDigest) {
                    return IdentityDecision("CERTIFICATE_MISMATCH", null, false)
                }
                // Trusted entries that fail to normalize are skipped rather than failing the
                // check. Both sides go through the same normalize before comparison.
                val trustedDigests = ArrayList<String>()
                for (certificate in trustedCertificates) {
                    val normalized = CertificateDigests.normalize(certificate)
                    if (normalized != null) {
                        trustedDigests.add(normalized)
                    }
                }
                if (!trustedDigests.toSet().contains(digest)) {
                    return IdentityDecision("CERTIFICATE_NOT_TRUSTED", null, false)
                }
                // Only a full pass returns true, along with the normalized digest; every failure
                // returns a null digest.
                return IdentityDecision("ALLOW", digest, true)
            }
            return IdentityDecision("FORMAL_IDENTITY_POLICY_INVALID", null, false)
        }

        @JvmStatic
        fun findPolymorphicDeserializer(
            serializer: PolymorphicSerializerBase,
            decoder: ValueDecoder,
            serialName: String?
        ): DecodingStrategy {
            val serializersModule = decoder.serializersModule
            // Both casts require these concrete implementation classes; any other implementation
            // raises ClassCastException.
            val baseClass = (serializer as PolymorphicSerializerImpl).baseClass
            val registry = serializersModule as ModuleRegistryImpl
            val map = registry.namedSubclassSerializers[baseClass] as Map<*, *>?
            var deserializer: DecodingStrategy? = map?.get(serialName) as ValueSerializer?
            if (deserializer == null) {
                val provider = registry.defaultDeserializerProviders[baseClass]
                @Suppress("UNCHECKED_CAST")
                val function = if (provider is Function1<*, *>) provider as (String?) -> Any? else null
                deserializer = if (function != null) function(serialName) as DecodingStrategy? else null
            }
            if (deserializer == null) {
                throwSubclassNotRegistered(serialName, baseClass)
            }
            return deserializer
        }

        @JvmStatic
        fun findPolymorphicSerializer(
            serializer: PolymorphicSerializerBase,
            encoder: ValueEncoder,
            value: Any
        ): EncodingStrategy {
            val serializersModule = encoder.serializersModule
            val baseClass = (serializer as PolymorphicSerializerImpl).baseClass
            val registry = serializersModule as ModuleRegistryImpl
            var strategy: EncodingStrategy? = null
            // A value that is not an instance of the base class skips both lookups and goes
            // straight to the error.
            if (baseClass.isInstance(value)) {
                val map = registry.subclassSerializers[baseClass] as Map<*, *>?
                strategy = map?.get(value::class) as ValueSerializer?
                if (strategy == null) {
                    val provider = registry.defaultSerializerProviders[baseClass]
                    @Suppress("UNCHECKED_CAST")
                    val function = if (provider is Function1<*, *>) provider as (Any) -> Any? else null
                    strategy = if (function != null) function(value) as EncodingStrategy? else null
                }
            }
            if (strategy == null) {
                val subClass = value::class
                // Anonymous and local classes have no simpleName, so the message falls back to the
                // class's toString.
                val simpleName = subClass.simpleName
                throwSubclassNotRegistered(simpleName ?: subClass.toString(), baseClass)
            }
            return strategy
        }

        @OptIn(InternalComposeApi::class)
        @JvmStatic
        fun currentContextService(
            local: ProvidableCompositionLocal<ContextService?>,
            composer: Composer
        ): ContextService {
            // An explicitly provided service wins; LocalContext is consumed only when the local
            // holds null.
            val service = composer.consume(local)
            return service ?: ContextServices.fromContext(composer.consume(LocalContext))
        }

        @JvmStatic
        fun toKClass(type: KType): KClass<*> {
            val classifier = type.classifier
            if (classifier is KClass<*>) {
                return classifier
            }
            // A type parameter from a non-reified generic call is erased and cannot be mapped to a
            // class, so it gets its own explanatory message.
            if (classifier is KTypeParameter) {
                throw IllegalArgumentException(
                    "Captured type parameter $classifier from generic non-reified function. Such functionality cannot be supported because $classifier is erased, either specify serializer explicitly or make calling function inline with reified $classifier."
                )
            }
            throw IllegalArgumentException("Only KClass supported as classifier, got $classifier")
        }

        @JvmStatic
        fun applyMutation(current: ToggleCountState, mutation: ToggleMutation): ToggleCountState {
            val count = current.count
            val active = current.active
            // Ordinal 0 switches on and increments, and ordinal 1 switches off and decrements with
            // a floor of 0. For example, (false, 2) with 0 gives (true, 3), and (true, 0) with 1
            // gives (false, 0). A mutation that matches the current state returns the same object.
            when (mutation.ordinal) {
                0 -> if (!active) {
                    return ToggleCountState(true, count + 1)
                }
                1 -> if (active) {
                    return ToggleCountState(false, (count - 1).coerceAtLeast(0))
                }
                else -> throw NoWhenBranchMatchedException()
            }
            return current
        }

        @JvmStatic
        fun throwSerializerNotFound(kc: KClass<*>): Nothing {
            // Local and anonymous classes have no simpleName, so a placeholder is used in the
            // message.
            val simpleName = kc.simpleName ?: "<local class name not available>"
            throw SerializationFailure(
                "Serializer for class '$simpleName' is not found.\nPlease ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
            )
        }

        @JvmStatic
        fun runSuspendBlock(
            coroutine: ScopedCoroutineJob,
            receiver: ScopedCoroutineJob,
            block: suspend ScopedCoroutineJob.() -> Any?
        ): Any? {
            val result: Any? = try {
                // Starts the block on the current thread with no dispatcher, using coroutine as
                // the completion. A synchronous throw is captured as a FailedResult instead of
                // escaping.
                block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
            } catch (e: Throwable) {
                FailedResult(false, e)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            val state = coroutine.tryCompleteOnce(result)
            // The completion attempt may report that child jobs are still running; the caller is
            // then told the call suspended.
            if (state === JobStateMarkers.WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            if (state is FailedResult) {
                // A failed final state rethrows the original cause; any other state is unwrapped
                // into the plain result.
                throw state.cause
            }
            return JobStateMarkers.unwrapState(state)
        }

        @JvmStatic
        fun throwSubclassNotRegistered(serialName: String?, baseClass: KClass<*>): Nothing {
            val scope = "in the polymorphic scope of '" + baseClass.simpleName + "'"
            // A null serialName means the input had no class discriminator, so the message says no
            // default serializer was registered.
            val message = if (serialName == null) {
                "Class discriminator was missing and no default serializers were registered $scope."
            } else {
                "Serializer for subclass '$serialName' is not found $scope.\nCheck if class with serial name '$serialName' exists and serializer is registered in a corresponding SerializersModule.\nTo be registered automatically, class '$serialName' has to be '@Serializable', and the base class '" +
                        baseClass.simpleName + "' has to be sealed and '@Serializable'."
            }
            throw SerializationFailure(message)
        }

        @JvmStatic
        fun queryOfflineSignalStat(
            database: SQLiteDatabase,
            statisticId: Int
        ): Int {
            val columns = arrayOf("total")
            val selectionArgs = arrayOfNulls<String>(1)
            var totalNum = 0
            // Statistic 1 reads the failed_requests row and 2 the total_requests row.
            if (statisticId == 1) {
                selectionArgs[0] = "failed_requests"
            } else if (statisticId == 2) {
                selectionArgs[0] = "total_requests"
            }
            val cursor = database.query(
                "offline_signal_statistics",
                columns,
                "statistic_name = ?",
                selectionArgs,
                null,
                null,
                null
            )
            // Only the first matching row is read; when there are no rows the result is 0.
            if (cursor.count > 0) {
                cursor.moveToNext()
                totalNum = cursor.getInt(cursor.getColumnIndexOrThrow("total"))
            }
            cursor.close()
            return totalNum
        }

        // Returns null for a null payload or on any write error, including a wrapped
        // JSONException, after logging it.
        @JvmStatic
        fun toJsonString(payload: JsonPayload?): String? {
            if (payload == null) {
                return null
            }
            val stringWriter = StringWriter()
            try {
                val jsonWriter = JsonWriter(stringWriter)
                // Goes through writeJsonValue's JsonPayload branch, which writes the payload's
                // json object.
                writeJsonValue(jsonWriter, payload)
                // Closing flushes the writer into the StringWriter before its text is read.
                jsonWriter.close()
            } catch (e: IOException) {
                CommentApi.logError("Error when writing JSON.", e)
                return null
            }
            return stringWriter.toString()
        }

        @Composable
        @JvmStatic
        fun CommunityHomeTabRow(
            selectedTab: CommunityHomeTab,
            onTabSelected: (CommunityHomeTab) -> Unit
        ) {
            Surface(color = MaterialTheme.colorScheme.surface) {
                // Tabs are emitted in entries order, which is ordinal order, so selectedTabIndex =
                // ordinal highlights the matching tab. The caller owns the selection and must pass
                // the new value back after onTabSelected.
                TabRow(selectedTabIndex = selectedTab.ordinal) {
                    CommunityHomeTab.entries.forEach { tab ->
                        Tab(
                            selected = tab == selectedTab,
                            onClick = { onTabSelected(tab) },
                            text = { Text(tab.name) }
                        )
                    }
                }
            }
        }

        @Composable
        @JvmStatic
        fun CommunityProfileMenu(onTitles: () -> Unit, onManage: () -> Unit) {
            // Open/closed state lives in this composition; each item closes the menu before
            // running its callback.
            var expanded by remember { mutableStateOf(false) }
            val colors = CommunityTheme.colors()
            Box {
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    DropdownMenuItem(
                        text = { Text("Titles") },
                        onClick = {
                            expanded = false
                            onTitles()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text("Manage") },
                        onClick = {
                            expanded = false
                            onManage()
                        }
                    )
                }
            }
        }
    }
}
