/*
 * Models the guest reading reward and how it is stored. GuestState2 is the stored per-guest
 * record: GuestStateCodec writes it to JSON and reads it back, and GuestStateFactory rolls it over
 * to a new business day. RewardState is what the gate shows, and the write and read outcomes wrap
 * it. A second strand covers account-owned download rewards. DownloadRewardEntry, checked by
 * isWellFormed, is written as a schema-1 JSON list sorted by chapter and parsed back one object at
 * a time. snapshotOf turns an AccountSnapshot's session into a map of its stored keys.
 */
package app.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** Who a reward state belongs to. */
enum class SessionKind { ACCOUNT, GUEST }
enum class SubjectKind { ACCOUNT, GUEST }
enum class VisibilityKind { ACTIVE, INACTIVE }

data class SessionIdentity(val sessionKind: SessionKind, val sessionId: String, val issuedAt: Long)
data class SubjectIdentity(val kind: SubjectKind, val version: Long)
data class VisibilityState(val kind: VisibilityKind, val untilEpoch: Long, val observedAt: Long)

/** Today's rewards in the business time zone: [count] of [target]. */
data class DailyProgress(
    val bindingVersion: Long,
    val recordVersion: Long,
    val target: Long,
    val count: Long,
    val businessDate: String,
    val timezoneId: String,
)

/** When the next reward may come ([earliestAt], [updatedAt] after the cooldown) and until when today counts. */
data class RewardDecisionWindow(
    val serverNow: Long,
    val observationStartedAt: Long,
    val earliestAt: Long,
    val updatedAt: Long,
    val nextAt: Long,
    val dailyRewardUntil: Long,
)

/** A guest's reading-reward state as the gate shows it. */
data class RewardState(
    val session: SessionIdentity,
    val subject: SubjectIdentity,
    val visibility: VisibilityState,
    val daily: DailyProgress,
    val window: RewardDecisionWindow,
    val rules: String,
    val enabled: Boolean,
) : EligibilityDetail {
    /**
     * Progress is today's count out of the target, read from daily on each access. For example,
     * count 2 and target 5 give RewardProgress(2, 5).
     */
    override val progress: RewardProgress get() = RewardProgress(daily.count, daily.target)
}

/** The guest's stored reward record (schema 2). */
data class GuestState2(
    val schemaVersion: Int,
    val businessDate: String,
    val timezoneId: String,
    val dailyTarget: Long,
    val dailyCount: Long,
    val earliestAt: Long,
    val updatedAt: Long,
    val stateVersion: Long,
    val rewardSequence: Long,
    val localRewardSessionId: String,
    val appliedRewardIssuedAt: Long,
    val appliedRewardHashes: Set<String>,
) {
    /**
     * A valid record has schema exactly 2, a non-blank date and session id, a timezone accepted by
     * isValidTimezone, a target above 0, a count from 0 to the target inclusive, updatedAt not
     * before earliestAt, non-negative versions and issue time, and only hashes of 64 lowercase hex
     * characters. Target 5 with count 6 fails; an empty hash set passes.
     */
    fun isValid(): Boolean =
        schemaVersion == 2 && businessDate.isNotBlank() && isValidTimezone(timezoneId) && dailyTarget > 0L &&
            dailyCount in 0L..dailyTarget && earliestAt >= 0L && updatedAt >= earliestAt && stateVersion >= 0L &&
            rewardSequence >= 0L && localRewardSessionId.isNotBlank() && appliedRewardIssuedAt >= 0L &&
            appliedRewardHashes.all { it.matches(Regex("^[a-f0-9]{64}$")) }
}

object GuestStateCodec {
    /**
     * Writes all twelve fields under their property names as one JSON object.
     */
    fun encode(s: GuestState2): String = buildJsonObject {
        put("schemaVersion", s.schemaVersion)
        put("businessDate", s.businessDate)
        put("timezoneId", s.timezoneId)
        put("dailyTarget", s.dailyTarget)
        put("dailyCount", s.dailyCount)
        put("earliestAt", s.earliestAt)
        put("updatedAt", s.updatedAt)
        put("stateVersion", s.stateVersion)
        put("rewardSequence", s.rewardSequence)
        put("localRewardSessionId", s.localRewardSessionId)
        put("appliedRewardIssuedAt", s.appliedRewardIssuedAt)
        // Hashes are sorted before writing, so the same set always produces the same text whatever
        // its iteration order.
        put("appliedRewardHashes", buildJsonArray { s.appliedRewardHashes.sorted().forEach { add(JsonPrimitive(it)) } })
    }.toString()

    /** Null when the text is not a complete schema-2 record. */
    fun decode(raw: String): GuestState2? = runCatching {
        // Any parse error, missing key or wrong type throws inside runCatching, and decode returns
        // null. decode does not call isValid, so a record that parses can still be invalid.
        val o = SessionJson.parser.parseToJsonElement(raw).jsonObject
        // A null from longField becomes a throw through !!, so one missing number fails the whole
        // decode.
        fun long(k: String) = SessionJson.longField(o, k)!!
        // Text fields must be JSON strings. A number in their place fails the require, and a
        // missing key fails the cast.
        fun text(k: String) = (o[k] as JsonPrimitive).also { require(it.isString) }.content
        // schemaVersion is read as a Long and narrowed with toInt. For the hashes, each element's
        // content is taken, and duplicates collapse in the set.
        GuestState2(
            long("schemaVersion").toInt(), text("businessDate"), text("timezoneId"), long("dailyTarget"),
            long("dailyCount"), long("earliestAt"), long("updatedAt"), long("stateVersion"), long("rewardSequence"),
            text("localRewardSessionId"), long("appliedRewardIssuedAt"),
            (o["appliedRewardHashes"] as JsonArray).map { (it as JsonPrimitive).content }.toSet(),
        )
    }.getOrNull()
}

object GuestStateFactory {
    /**
     * Today's record: [current] as it is on the same business date, otherwise a new day with the count back at 0
     * (the applied hashes are kept, so an old event never applies again). A first record gets [newSessionId].
     */
    fun build(current: GuestState2?, businessDate: String, config: RewardConfig, nowEpoch: Long, newSessionId: String): GuestState2 {
        // The stored record is returned untouched only when both the date and the configured zone
        // match, which keeps today's count. A change in either starts a new day.
        if (current != null && current.businessDate == businessDate && current.timezoneId == config.businessTimezoneId) return current
        // A new day sets the count to 0, takes the target and zone from config, raises
        // stateVersion and rewardSequence by one, and caps earliestAt and updatedAt at nowEpoch.
        // For example, versions 4 and 7, updatedAt 900 and now 1000 give 5, 8 and 900. With no
        // record at all, both versions become 1 and both times become 0.
        return GuestState2(
            schemaVersion = 2,
            businessDate = businessDate,
            timezoneId = config.businessTimezoneId,
            dailyTarget = config.dailyTarget,
            dailyCount = 0L,
            earliestAt = minOf(current?.earliestAt ?: 0L, nowEpoch),
            updatedAt = minOf(current?.updatedAt ?: 0L, nowEpoch),
            stateVersion = (current?.stateVersion ?: 0L) + 1L,
            rewardSequence = (current?.rewardSequence ?: 0L) + 1L,
            localRewardSessionId = current?.localRewardSessionId ?: newSessionId,
            appliedRewardIssuedAt = current?.appliedRewardIssuedAt ?: 0L,
            appliedRewardHashes = current?.appliedRewardHashes.orEmpty(),
        )
    }
}

/** What a guest reward write did. */
sealed interface RewardWriteOutcome {
    /**
     * Applied and Completed carry the resulting state; Rejected and Failure carry only a code.
     */
    data class Applied(val state: RewardState) : RewardWriteOutcome
    data class Completed(val state: RewardState) : RewardWriteOutcome
    data class Rejected(val code: String) : RewardWriteOutcome
    data class Failure(val code: String) : RewardWriteOutcome
}

/**
 * These guest names map crosswise: granted is Completed, unchanged is Applied, the retryable error
 * is Rejected, and the error is Failure.
 */
typealias GuestRewardGranted = RewardWriteOutcome.Completed
typealias GuestRewardUnchanged = RewardWriteOutcome.Applied
typealias GuestRewardRetryableError = RewardWriteOutcome.Rejected
typealias GuestRewardError = RewardWriteOutcome.Failure

sealed interface RewardReadResult {
    /**
     * Only Value carries a state; the other three cases carry just a code.
     */
    data class Value(val state: RewardState) : RewardReadResult
    data class Unavailable(val code: String) : RewardReadResult
    data class ErrorState(val code: String) : RewardReadResult
    data class Expired(val code: String) : RewardReadResult
}

sealed interface GuestUpdateResult {
    data class Success(val state: GuestState2) : GuestUpdateResult
    data class Failure(val message: String) : GuestUpdateResult
}

/** The reading-reward config the guest store needs, or why there is none (RewardConfigSource.loadConfig). */
sealed interface GuestConfigLoad
/**
 * A loaded config, or the code that says why none is available.
 */
data class ConfigReadState(val config: RewardConfig) : GuestConfigLoad
data class ConfigUnavailable(val code: String) : GuestConfigLoad

/** The account a download-reward entry belongs to. */
data class AccountSnapshot(val session: Request2) {
    /**
     * The version and fingerprint are read from the session on each access, not stored in the
     * snapshot.
     */
    val identityVersion: Long get() = session.sessionVersion
    val identityFingerprint: String get() = session.sessionId()
    fun isValid(): Boolean = session.isValid()
}

/** The stored session keys of [account] ("" for empty); a signed-out snapshot only with [allowGuest]. */
fun AdSlotFactory.snapshotOf(account: AccountSnapshot, allowGuest: Boolean): Map<String, String> =
    if (!allowGuest && !account.isValid()) {
        // Without allowGuest, an invalid session yields an empty map instead of its keys.
        emptyMap()
    } else {
        // Keys are taken with removeIfEmpty off and nulls mapped to "", so each key the
        // preferences return stays present even when it is empty.
        AccountPreferences.toPreferences(account.session, removeIfEmpty = false).mapValues { it.value.orEmpty() }
    }

/** A chapter download waiting for its reward confirmation, owned by one account session. */
data class DownloadRewardEntry(
    val chapterId: Long,
    val ticket: String,
    val idempotencyKey: String,
    val identityVersion: Long,
    val identityFingerprint: String,
    val updatedAtEpochSeconds: Long,
) {
    /**
     * The chapter id, version and time must be above 0, and the key and fingerprint must match
     * their patterns. The ticket may be empty or must match its pattern, so an entry without a
     * ticket is still well formed.
     */
    fun isWellFormed(): Boolean =
        chapterId > 0L && (ticket.isEmpty() || PendingReadingRewardTicket.ticketPattern.matches(ticket)) &&
            PendingReadingRewardTicket.clientKeyPattern.matches(idempotencyKey) && identityVersion > 0L &&
            PendingReadingRewardTicket.fingerprintPattern.matches(identityFingerprint) && updatedAtEpochSeconds > 0L
}

sealed interface AccountReadResult {
    /**
     * Stale carries no data and is a plain class, so two Stale values are never equal; test for it
     * with `is`.
     */
    class Stale : AccountReadResult
    data class Value(val entries: Map<Long, DownloadRewardEntry>) : AccountReadResult
    data class ProtectedFallback(val code: String) : AccountReadResult
}

fun SessionJson.encodeDownloadRewardEntries(entries: Map<Long, DownloadRewardEntry>): String = buildJsonObject {
    // The wrapper carries schema version 1 next to the entries array.
    put("schemaVersion", 1)
    put("entries", buildJsonArray {
        // Entries are written in ascending chapterId order, so the text does not depend on the
        // map's order. Only each entry's own chapterId is written, not the map keys.
        entries.values.sortedBy { it.chapterId }.forEach { e ->
            add(buildJsonObject {
                put("chapterId", e.chapterId)
                put("ticket", e.ticket)
                put("idempotencyKey", e.idempotencyKey)
                put("identityVersion", e.identityVersion)
                put("identityFingerprint", e.identityFingerprint)
                put("updatedAtEpochSeconds", e.updatedAtEpochSeconds)
            })
        }
    })
}.toString()

/** Null unless the entry has exactly its six fields. */
fun SessionJson.parseDownloadRewardEntry(o: JsonObject): DownloadRewardEntry? {
    // The key set must match exactly. An extra or missing key returns null before any field is
    // read.
    if (o.keys != setOf("chapterId", "ticket", "idempotencyKey", "identityVersion", "identityFingerprint", "updatedAtEpochSeconds")) return null
    // A field counts as text only when it is a JSON string; an empty ticket passes here.
    fun text(k: String) = (o[k] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
    // Any null field returns null through the elvis operator. Finally, an entry that fails
    // isWellFormed also comes back as null.
    return DownloadRewardEntry(
        longField(o, "chapterId") ?: return null, text("ticket") ?: return null, text("idempotencyKey") ?: return null,
        longField(o, "identityVersion") ?: return null, text("identityFingerprint") ?: return null,
        longField(o, "updatedAtEpochSeconds") ?: return null,
    ).takeIf { it.isWellFormed() }
}
