package app.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/** Types of the community identity-title calls (titles, wear, batch) in [IdentityTitleRepository]. */
typealias JsonValue = JsonElement
typealias JsonMap = JsonObject
typealias JsonList = JsonArray
typealias JsonScalar = JsonPrimitive

/** The account session a title call is made for. */
typealias RuntimeVerificationEvent = Request2

/** A guest (no user token) or a session past its expiry is not valid for title calls. */
fun Request2.validity(nowEpochSeconds: Long): TokenStatus =
    if (!isValid()) TokenStatus.EXPIRED else expiresAt(nowEpochSeconds)

/** The API the title calls go through; the user token is the signed-in session's. */
class CommunityRemote(val api: ApiClient)

suspend fun ApiClient.sendAsync(path: String, params: Map<*, *>, session: Request2?): ApiResponse =
    requestWithParams(path, params.entries.associate { (key, value) -> key.toString() to value.toString() })

val ApiResponse.body: JsonValue get() = data ?: JsonNull
val JsonMap.fields: Map<String, JsonValue> get() = this
val JsonList.items: List<JsonValue> get() = this
val JsonScalar.text: String? get() = contentOrNull

/** The object with exactly [keys]; anything else is an invalid title response. */
fun JsonValue?.getObjectFields(keys: Set<String>): JsonMap {
    val map = this as? JsonMap
    require(map != null && map.keys == keys) { "COMMUNITY_TITLE_RESPONSE_INVALID" }
    return map
}

fun JsonMap.getStringField(key: String): String =
    (get(key) as? JsonScalar)?.takeIf { it.isString }?.content
        ?: throw IllegalArgumentException("COMMUNITY_TITLE_RESPONSE_INVALID")

fun JsonMap.getLong(key: String): Long =
    (get(key) as? JsonScalar)?.takeIf { !it.isString }?.longOrNull
        ?: throw IllegalArgumentException("COMMUNITY_TITLE_RESPONSE_INVALID")

/** The worn-title selection: a title id (empty when none is worn) and its revision. */
data class TitleIdentity(val titleId: String, val version: Long)

fun JsonValue?.parseTitleIdentity(): TitleIdentity {
    val map = getObjectFields(setOf("title_id", "version"))
    val version = map.getLong("version")
    require(version >= 0L) { "COMMUNITY_TITLE_RESPONSE_INVALID" }
    return TitleIdentity(map.getStringField("title_id"), version)
}

/** The wear reply: `{status: "current", selection}`. */
fun JsonValue.parseSelectionResult(): TitleIdentity {
    val root = getObjectFields(setOf("status", "selection"))
    require(root.getStringField("status") == "current") { "COMMUNITY_TITLE_RESPONSE_INVALID" }
    return root.get("selection").parseTitleIdentity()
}

/** A wear request: the title to wear (empty takes the worn one off) at the selection revision it was based on. */
data class TitleIdentityDraft(val titleId: String, val version: Long) {
    fun params(): Map<String, String> = mapOf("title_id" to titleId, "version" to version.toString())
}

/** The titles the account holds (active ones only) and its selection. */
data class IdentityTitle(val selection: TitleIdentity, val titles: List<ApplicableLifecycle>)

/** A title record and the title screen's state under the names the validity card gives them. */
typealias TitleRecord = ApplicableLifecycle
typealias ValidityState = com.sybevel.compose.ui.screens.community.identity.CommunityTitleUiState

/** One title the account holds; an expiry of 0 never expires. */
data class ApplicableLifecycle(val titleId: String, val label: String, val palette: Palette, val expiresAt: Long) {
    fun isValidAt(now: Long): Boolean = expiresAt == 0L || expiresAt > now

    /** The validity card's names: it builds its badge as AccessibilityHost(type, name, id, region), the badge's (kind, id, label, palette). */
    val name get() = titleId
    val id get() = label
    val region get() = palette
}

/** Colours of names and badges. */
enum class Palette(val key: String, val color: Long) {
    Default("default", 0xFF333333),
    Administrator("administrator", 0xFFD32F2F),
    Vip("vip", 0xFFE6A23C),
    Gold("gold", 0xFFB8860B),
    Blue("blue", 0xFF1E88E5),
    Green("green", 0xFF43A047),
    Purple("purple", 0xFF8E24AA),
}

object TopicCard {
    /** The palettes a title may carry; the system ones are kept for administrator and VIP badges. */
    val palettes: List<Palette> = listOf(Palette.Gold, Palette.Blue, Palette.Green, Palette.Purple)

    fun isValidPalette(titleId: String, label: String, paletteKey: String): Boolean =
        titleId.isNotBlank() && label.isNotBlank() && label.length <= 12 && palettes.any { it.key == paletteKey }
}

class CommunityException(
    val requiresLogin: Boolean = false,
    val outcomeUnknown: Boolean = false,
    message: String = "称号操作未完成，请稍后重试",
) : Exception(message)

/** Tells listeners that the worn title changed. */
class TitleRecordSink(val flow: MutableSharedFlow<Unit>) {
    suspend fun send(value: Unit) = flow.emit(value)
}

object Signals {
    fun create(replay: Int, extraBufferCapacity: Int, onBufferOverflow: kotlinx.coroutines.channels.BufferOverflow?): TitleRecordSink =
        TitleRecordSink(MutableSharedFlow(replay, extraBufferCapacity, onBufferOverflow ?: kotlinx.coroutines.channels.BufferOverflow.SUSPEND))
}

/** The read side of the title-change signal. */
class CoroutineContextHolder(sink: TitleRecordSink) {
    val flow: SharedFlow<Unit> = sink.flow
}

enum class BadgeKind { System, Honor }

data class Badge(val kind: BadgeKind, val id: String, val label: String, val palette: Palette)

/** The badge and its kind under the names the validity card gives them. */
typealias AccessibilityHost = Badge
typealias BadgeType = BadgeKind

/** Another user's community identity: name colour, the badges shown next to the name, all badges, and until when it holds. */
typealias CommunityIdentity = CommunityIdentityPresentation

/** The name colour of [CommunityIdentityPresentation] and the badges it lists are the palettes and badges above. */
typealias NicknameTone = Palette
typealias CommunityBadgeResponse = Badge

object IdentityFields {
    val IDENTITY_KEYS = setOf("schema_version", "valid_until_epoch_seconds", "administrator", "vip", "worn_title")
    val WORN_TITLE_KEYS = setOf("id", "label", "palette", "expires_at_epoch_seconds", "active")

    private fun scalar(map: JsonMap, key: String): JsonScalar? = map[key] as? JsonScalar

    fun longOrNull(map: JsonMap, key: String): Long? = scalar(map, key)?.takeIf { !it.isString }?.longOrNull
    fun booleanOrNull(map: JsonMap, key: String): Boolean? = scalar(map, key)?.takeIf { !it.isString }?.booleanOrNull
    fun stringOrNull(map: JsonMap, key: String): String? = scalar(map, key)?.takeIf { it.isString }?.content
}
