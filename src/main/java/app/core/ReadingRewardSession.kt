package app.core

import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** How a reward flow's progress stands: [current] against [goal]. */
data class RewardProgress(val current: Long, val goal: Long)

/** A confirmed reward state the gate can read its progress from. */
interface EligibilityDetail {
    val progress: RewardProgress
}

typealias GuestState = EligibilityDetail

/** What one reward session step ended in. */
sealed interface RewardSessionResult
data class CreatedResult(val expiresAt: Long) : RewardSessionResult
/** A confirmed reward; in the download flow its [state] is the comic's [DownloadEntitlement]. */
data class ConfirmedResult(val state: EligibilityDetail) : RewardSessionResult, DownloadEvent {
    val entitlement: DownloadEntitlement get() = state as DownloadEntitlement
}
data class RejectedResult(val reason: String) : RewardSessionResult
data class InvalidatedResult(val reason: String) : RewardSessionResult
data class FailedResult(val reason: String, val retain: Boolean) : RewardSessionResult, DownloadEvent
data class AbortedResult(val reason: String) : RewardSessionResult

/** The names the reader's coordinator gives the session results. */
typealias GuestResult = RewardSessionResult
typealias SessionLoopProcessor = CreatedResult
typealias ProgressResult = ConfirmedResult
typealias PendingResult = RejectedResult
typealias ReplacedResult = InvalidatedResult
typealias ErroredResult = AbortedResult

/** The reward session service's latest event. */
object IdleEvent
object PreparingEvent
data class AbortedEvent(val code: String)
data class FailureEvent(val code: String, val retain: Boolean)
data class RejectedEvent(val code: String)
data class InvalidatedEvent(val code: String)
data class CreatedEvent(val expiresAt: Long)
data class GuestStateEvent(val state: EligibilityDetail)

/** Whether an account session's token is still usable at a given time. */
enum class TokenStatus { VALID, EXPIRED }

/** A signed-in session: one with a user token. */
fun Request2.isValid(): Boolean = userToken.isNotBlank()

fun Request2.expiresAt(nowEpochSeconds: Long): TokenStatus =
    if (sessionExpiresAt == 0L || sessionExpiresAt > nowEpochSeconds) TokenStatus.VALID else TokenStatus.EXPIRED

/** The session version owns the pending ticket; a session stored without one (a plain login) counts as version 1. */
val Request2.accountId: Long get() = sessionVersion.takeIf { it > 0L } ?: 1L

/** 16 hex characters of the tokens' SHA-256: ties a pending ticket to this session without storing the tokens. */
fun Request2.sessionId(): String =
    MessageDigest.getInstance("SHA-256").digest("$userToken\n$sessionToken".toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }.take(16)

suspend fun SessionStore.accessToken(): String = readSession().userToken

/** A pending ticket lookup for one session. */
sealed interface TicketLookup
object TicketMissing : TicketLookup
data class ActiveTicket(val ticket: PendingReadingRewardTicket) : TicketLookup
data class RemoteError(val code: String) : TicketLookup
object SessionChanged : TicketLookup

/**
 * The signed-in user's pending reading-reward ticket, kept in the settings store so an interrupted create or
 * confirm resumes with the same idempotency key. A ticket of another session is dropped on lookup.
 */
class AppAccessProofProvider(private val settings: SettingsStore) {
    private val key = "reading_reward_pending_ticket_v1"

    suspend fun lookup(ss: Request2): TicketLookup {
        val values = settings.read(SessionStore.SESSION_KEYS + key)
        if (values["user_token"].orEmpty() != ss.userToken || values["account_session_token"].orEmpty() != ss.sessionToken) {
            return SessionChanged
        }
        val raw = values[key].orEmpty()
        if (raw.isEmpty()) return TicketMissing
        val ticket = decode(raw) ?: return RemoteError("PENDING_TICKET_CORRUPTED")
        if (!ticket.matchesSession(ss.accountId, ss.sessionId())) {
            return if (settings.compareAndSet(mapOf(key to raw), emptyMap(), setOf(key))) TicketMissing else SessionChanged
        }
        return ActiveTicket(ticket)
    }

    /** Replaces [expected] (null: none stored) by [next] (null: remove) for [ss]; false when anything else is stored. */
    suspend fun compareAndSet(ss: Request2, expected: PendingReadingRewardTicket?, next: PendingReadingRewardTicket?): Boolean {
        if (next != null && (!next.isValid() || !next.matchesSession(ss.accountId, ss.sessionId()))) return false
        val session = AccountPreferences.toPreferences(ss, removeIfEmpty = false).mapValues { it.value.orEmpty() }
        return settings.compareAndSet(
            expected = session + (key to expected?.let(::encode).orEmpty()),
            updates = next?.let { mapOf(key to encode(it)) } ?: emptyMap(),
            removals = if (next == null) setOf(key) else emptySet(),
        )
    }

    private fun encode(t: PendingReadingRewardTicket): String = buildJsonObject {
        put("ticket", t.ticketId)
        put("key", t.idempotencyKey)
        put("phase", t.phase.name)
        put("status", t.status.code)
        put("expires_at", t.expiresAtEpochSeconds)
        put("placement", t.placementKey)
        put("version", t.ownerSessionVersion)
        put("fingerprint", t.ownerSessionFingerprint)
        put("updated_at", t.updatedAtEpochSeconds)
    }.toString()

    private fun decode(raw: String): PendingReadingRewardTicket? = runCatching {
        val o = SessionJson.parser.parseToJsonElement(raw).jsonObject
        fun text(k: String) = (o[k] as JsonPrimitive).contentOrNull!!
        fun long(k: String) = (o[k] as JsonPrimitive).longOrNull!!
        PendingReadingRewardTicket(
            text("ticket"), text("key"), ReadingRewardPhase.valueOf(text("phase")),
            TicketStatus.entries.first { it.code.toLong() == long("status") }, long("expires_at"),
            text("placement"), long("version"), text("fingerprint"), long("updated_at"),
        ).takeIf { it.isValid() }
    }.getOrNull()
}

/**
 * Where a confirmed reward state is applied: the reader reads [state]; a state belongs to the session it was
 * applied for and is dropped when that session is no longer the current one.
 */
class StateSink(private val sessions: SessionStore) {
    private val current = MutableStateFlow<EligibilityDetail?>(null)
    val state: StateFlow<EligibilityDetail?> = current
    private var owner: Request2? = null

    suspend fun apply(ss: Request2, state: EligibilityDetail): Boolean {
        if (sessions.readSession() != ss) return false
        synchronized(this) { owner = ss; current.value = state }
        return true
    }

    fun revert(ss: Request2) = synchronized(this) {
        if (owner == ss) {
            owner = null
            current.value = null
        }
    }

    /** A guest's state: applied only while nobody is signed in. */
    suspend fun publish(state: EligibilityDetail): Boolean {
        if (sessions.readSession() != Request2.LOGGED_OUT) return false
        synchronized(this) { owner = Request2.LOGGED_OUT; current.value = state }
        return true
    }
}

/** JSON helpers of the reward stores. */
object SessionJson {
    val parser = kotlinx.serialization.json.Json { ignoreUnknownKeys = false }

    fun longField(o: JsonObject, key: String): Long? = (o[key] as? JsonPrimitive)?.takeIf { !it.isString }?.longOrNull
}
