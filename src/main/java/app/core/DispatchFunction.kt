/*
 * Packs many unrelated one-argument functions into one class, running the branch chosen by the id
 * given at construction. Each branch casts its argument to the type it expects, so any other type
 * throws ClassCastException.
 */
package app.core

import android.util.Log
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.layout.Placeable
import androidx.room.RoomRawQuery
import androidx.room.TransactorKt
import androidx.room.TriggerBasedInvalidationTracker
import androidx.sqlite.SQLiteStatement
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofCanonicalizer
import kotlin.reflect.KClass
import kotlin.text.StringsKt

// Shared function object; [id] selects which body runs.
class DispatchFunction(val id: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (id) {
            // Ids 0 and 1 both negate an Int, e.g. 5 gives -5.
            0 -> { val p0: Int = p1 as Int; return -p0 }
            1 -> { val p0: Int = p1 as Int; return -p0 }
            // Masks the byte to 0..255 before formatting it as two lowercase hex digits, so byte
            // -1 gives "ff"; ids 7, 11 and 14 do the same.
            2 -> { val p0: Byte = p1 as Byte; return ComposeNodeHelper.formatHex(1, "%02x", "format(...)", arrayOf((p0.toInt() and 0xFF))) }
            3 -> { val p0: String = p1 as String; Log.i("GroMoreFullscreen", p0); return Unit }
            4 -> { val p0: String = p1 as String; Log.i("GroMoreSplashGateway", p0); return Unit }
            5 -> { val p0: Map.Entry<Any?, Any?> = p1 as Map.Entry<Any?, Any?>; return ("${p0.key}:${p0.value}") }
            6 -> { val p0: SQLiteStatement = p1 as SQLiteStatement; return RoomRawQuery.v12_m_001d735bd1dfce(p0) }
            7 -> { val p0: Byte = p1 as Byte; return ComposeNodeHelper.formatHex(1, "%02x", "format(...)", arrayOf((p0.toInt() and 0xFF))) }
            // Configures the builder to ignore unknown keys and accept lenient input.
            8 -> { val p0: JsonBuilderScope = p1 as JsonBuilderScope; p0.apply {
        ignoreUnknownKeys = true
        isLenient = true
    }; return Unit }
            // Both key and value must be Strings; each goes through encodeComponent before being
            // joined with "=".
            9 -> { val p0: Map.Entry<Any?, Any?> = p1 as Map.Entry<Any?, Any?>; val key = p0.key as String; val value = p0.value as String; return ComposeNodeHelper.joinKeyParts(JsonBuilderExt.encodeComponent(key), "=", JsonBuilderExt.encodeComponent(value)) }
            10 -> { val p0: Map.Entry<Any?, Any?> = p1 as Map.Entry<Any?, Any?>; return SecurityV3DeviceProofCanonicalizer.canonicalize(p0) }
            11 -> { val p0: Byte = p1 as Byte; return ComposeNodeHelper.formatHex(1, "%02x", "format(...)", arrayOf((p0.toInt() and 0xFF))) }
            // The pattern read loads ApkEntryHasher before the digest is taken.
            12 -> { val j: ComponentEvidence = p1 as ComponentEvidence; val ifNotEmpty = ApkEntryHasher.pattern; val digest = ApkEntryHasher.digest(j.sha256) ?: throw IllegalArgumentException("SECURITY_V3_COMPONENT_DIGEST_INVALID"); return "${j.kind.name}:${j.value.length}:$digest" }
            13 -> { val p0: String = p1 as String; return StringsKt.b0(p0, '=') }
            14 -> { val p0: Byte = p1 as Byte; return ComposeNodeHelper.formatHex(1, "%02x", "format(...)", arrayOf((p0.toInt() and 0xFF))) }
            15 -> { val p0: SerialDescriptorBuilder = p1 as SerialDescriptorBuilder; return Unit }
            // Looks up a registered serializer first. When none is found, a class that passes
            // isSerializable gets a PolymorphicBaseSerializer, otherwise the result is null.
            16 -> { val kc: KClass<Any> = p1 as KClass<Any>; return SerialDescriptorStub.findSerializer(kc) ?: if (SerializableChecks.isSerializable(kc)) PolymorphicBaseSerializer(kc) else null }
            // Uses the same lookup as id 16, with any serializer found wrapped; null stays null.
            17 -> { val kc: KClass<Any> = p1 as KClass<Any>; val find = SerialDescriptorStub.findSerializer(kc) ?: if (SerializableChecks.isSerializable(kc)) PolymorphicBaseSerializer(kc) else null; return find?.let { SerializerWrapper.wrap(it) } }
            // Makes the item span the full line, as id 19 does alike.
            18 -> { val p0: LazyGridItemSpanScope = p1 as LazyGridItemSpanScope; return GridItemSpan(p0.maxLineSpan) }
            19 -> { val p0: LazyGridItemSpanScope = p1 as LazyGridItemSpanScope; return GridItemSpan(p0.maxLineSpan) }
            // Same as id 9 but joins the raw key and value without encodeComponent.
            20 -> { val p0: Map.Entry<Any?, Any?> = p1 as Map.Entry<Any?, Any?>; return ComposeNodeHelper.joinKeyParts(p0.key as String, "=", p0.value as String) }
            21 -> { val p0: Placeable.PlacementScope? = p1 as Placeable.PlacementScope?; return Unit }
            // Items show in call order, so the footer item sits before the four row items.
            22 -> { val p0: LazyListScope = p1 as LazyListScope; p0.item(content = ComicLazyItems.headerItem)
        p0.item(content = ComicLazyItems.footerItem)
        p0.items(count = 4, itemContent = ComicLazyItems.rowItems); return Unit }
            // Any id outside 0 to 23, including negatives, falls to the final branch and is
            // treated as a SQLite statement.
            23 -> { val p0: SQLiteStatement = p1 as SQLiteStatement; return TransactorKt.v12_m_001d735bd1dfce(p0) }
            else -> { val p0: SQLiteStatement = p1 as SQLiteStatement; return TriggerBasedInvalidationTracker.v12_m_83f973e9773648(p0) }
        }
    }
}
