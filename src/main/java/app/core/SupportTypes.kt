package app.core

import android.util.Log
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** A JSON object read field by field. */
typealias JsonFields = JsonObject

typealias JsonNode = JsonElement

/** The JSON configuration a reader is made for. */
typealias JsonFormat = kotlinx.serialization.json.Json

/** A reader over a JSON source text. */
typealias JsonTextReader = java.io.StringReader

object JsonNodes {
    /** The node as a primitive; an object or array throws IllegalArgumentException. */
    @JvmStatic
    fun asScalar(node: JsonNode): JsonScalar = node.jsonPrimitive
}

/** True for a quoted string value, false for numbers, booleans and null. */
fun JsonScalar.isText(): Boolean = isString

/** The primitive's text, or null for JSON null. */
fun JsonScalar.textOrNull(): String? = contentOrNull

/** The default equivalence of two values (IndexedConsumer's case 15): plain equality, no casts. */
class ShortIndexedConsumer(private val index: Int) : (Any?, Any?) -> Boolean {
    override fun invoke(old: Any?, new: Any?): Boolean = old == new
}

/** A named feature flag and the value it has unless set otherwise. */
class FlagKey(val name: String, val defaultValue: Any)

object FlagKeys {
    @JvmField
    val VERBOSE_LOGGING = FlagKey("verbose_logging", false)
}

/** The feature flags in force; none is overridden in this app, so each reads its default. */
class FlagStore {
    fun value(key: FlagKey): Any = key.defaultValue
}

class FlagHub {
    val store = FlagStore()

    companion object {
        @JvmField
        val instance = FlagHub()
    }
}

object DebugLog {
    @JvmStatic
    fun write(message: String) {
        Log.d("DebugLog", message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}

object ExceptionLogger {
    @JvmStatic
    fun log(error: Throwable) {
        Log.w("ExceptionLogger", error)
    }
}

object RegexUtil {
    /** Whether the whole of [value] matches [pattern]. */
    @JvmStatic
    fun matches(pattern: String, value: String): Boolean = Regex(pattern).matches(value)
}

object StringConcat {
    @JvmStatic
    fun concat(vararg parts: String?): String = parts.joinToString("") { it.toString() }
}

/** A keyset: its keys, each with key data whose material type tells what it holds (1 symmetric, 2 private, 3 public). */
class KeyBundle(private val keys: List<Key>) {
    fun keyList(): List<Key> = keys

    class Key(private val data: KeyData) {
        fun keyData(): KeyData = data
    }

    class KeyData(private val materialType: Int) {
        fun materialTypeValue(): Int = materialType
    }
}

/** The field names the community query rows carry (CommunityAdminModels' readers), by part of the row. */
object QueryFieldSets {
    val baseFields = setOf("status", "error_code")
    val entityFields = setOf(
        "object_type", "object_id", "kind", "title", "text", "author_user_id", "topic_id",
        "container_type", "container_id", "created_at_epoch_seconds",
    )
    val listFields = setOf("allowed_actions", "target", "linked_type", "linked_id")
    val statusFields = setOf(
        "state", "state_version", "moderation_state", "review_state", "before_state", "after_state", "idempotent",
    )
    val extraFields = setOf(
        "report_id", "reporter_user_id", "reason", "category", "admin_id", "permission_key", "audit_id",
    )
}

/** Reads a byte array bit by bit, most significant bit first. */
class BitReader(private val data: ByteArray) {
    private var bitPosition = 0

    /** The next [numBits] bits (at most 32) as an unsigned value. */
    fun readBits(numBits: Int): Int {
        var value = 0
        repeat(numBits) {
            val bit = (data[bitPosition ushr 3].toInt() ushr (7 - (bitPosition and 7))) and 1
            value = (value shl 1) or bit
            bitPosition++
        }
        return value
    }
}
