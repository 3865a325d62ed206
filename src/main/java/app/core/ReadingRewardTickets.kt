package app.core

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Where a reading-reward attempt stands on the client: creating its server ticket, holding a pending ticket,
 * confirming it, or told by the server that a pending ticket exists that this device has no id for.
 */
enum class ReadingRewardPhase { CREATING, PENDING, CONFIRMING, SERVER_PENDING_UNKNOWN }

/** A server ticket's status; [code] is its `ticket_status` value. */
enum class TicketStatus(val code: Int) { PENDING(0), CONFIRMED(1), EXPIRED(2), CANCELLED_DEVICE_REPLACED(3), REJECTED(4) }
typealias ReadingRewardTicketStatus = TicketStatus

/** Proof that an attempt's idempotency key is stored before the request: its key and phase go with the request. */
data class TicketSigning(val idempotencyKey: String, val phase: ReadingRewardPhase)

/** The reading the server grants: the reward session's expiry and how many chapters it still opens. */
data class ReadingSessionWindow(val expiresAtEpochSeconds: Long)
data class ReadingState(val session: ReadingSessionWindow, val remainingChapters: Long, val observedPhase: ReadingRewardPhase, val observedAtEpochSeconds: Long) : EligibilityDetail {
    /** Chapters the reward opens against the one the gate needs. */
    override val progress: RewardProgress get() = RewardProgress(remainingChapters, 1L)
}

/** What a reward call gave: only [ReadingRewardConfirmed] unlocks reading. */
sealed interface AccessState
data class ResultError(val code: String) : AccessState
data class ReadingRewardCreated(val ticket: String, val expiresAtEpochSeconds: Long, val state: ReadingState, val replay: Boolean) : AccessState
data class ReadingRewardConfirmed(val reason: String, val state: ReadingState) : AccessState
data class ReadingRewardDenied(val reason: String) : AccessState
/** A ticket the server ended for good. */
data class TerminalTicket(val code: String) : AccessState

/** The names the reward session service gives the client's results. */
typealias CreatedTicket = ReadingRewardCreated
typealias ReadyTicket = ReadingRewardConfirmed
typealias PendingTicket = PendingSession
typealias DeniedTicket = ReadingRewardDenied
typealias RejectedTicket = ResultError
typealias FailedTicket = ResultError

interface TicketService {
    suspend fun query(ticket: String, signing: TicketSigning): AccessState
}

/** A reward call's reply as received: [error] is set when no reply came. */
class RewardRawResponse(val resultCode: Int, val payload: JsonElement?, val error: String?)

/** Posts [params] with the attempt's key and phase; a transport failure becomes [RewardRawResponse.error]. */
suspend fun ApiClient.requestWithOptions(path: String, params: Map<String, String>, signing: TicketSigning): RewardRawResponse =
    try {
        val response = requestWithParams(path, params + mapOf("idempotency_key" to signing.idempotencyKey, "phase" to signing.phase.name))
        RewardRawResponse(response.code, response.data, null)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        RewardRawResponse(0, null, "TRANSPORT_FAILED")
    }

class RewardApi(val apiClient: ApiClient) {
    suspend fun query(ticket: String, signing: TicketSigning): RewardRawResponse =
        apiClient.requestWithOptions("reward/reading_query", mapOf("ticket" to ticket), signing)
}

/** Field readers and result rules shared by the reading-reward calls. */
open class RequestStateRules {
    /** Refusals the server states with the ticket status it expects. */
    val errorReasons = setOf("TICKET_NOT_FOUND", "TICKET_EXPIRED", "TICKET_OWNER_MISMATCH", "DAILY_LIMIT_REACHED", "VIP_NO_AD_REQUIRED")
    val pendingConfirmReasons = setOf("AD_NOT_VERIFIED")
    val createReasons = setOf("CREATED", "IDEMPOTENT_REPLAY", "ALREADY_CONFIRMED", "PENDING_TICKET_EXISTS") + errorReasons
    val queryReasons = setOf("QUERY_OK") + errorReasons
    val confirmReasons = setOf("CONFIRMED", "ALREADY_CONFIRMED") + pendingConfirmReasons + errorReasons

    fun parseError(raw: RewardRawResponse): ResultError? = raw.error?.let(::ResultError)

    fun textOrNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

    fun stringField(payload: JsonObject, key: String): String = (payload[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    fun longField(payload: JsonObject, key: String): Long? =
        (payload[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() }

    fun booleanField(payload: JsonObject, key: String): Boolean? =
        (payload[key] as? JsonPrimitive)?.let { it.booleanOrNull ?: it.longOrNull?.let { n -> n == 1L } }

    fun ticketStatus(payload: JsonObject): TicketStatus? = longField(payload, "ticket_status")?.let { code -> TicketStatus.entries.firstOrNull { it.code.toLong() == code } }

    /** The `reading_state` object; null when missing or when its session has already ended at [now]. */
    fun readingState(payload: JsonObject, observedAt: ReadingRewardPhase, now: Long): ReadingState? {
        val state = payload["reading_state"] as? JsonObject ?: return null
        val expiresAt = longField(state, "session_expires_at") ?: return null
        val remaining = longField(state, "remaining_chapters") ?: return null
        if (expiresAt <= now || remaining < 0) return null
        return ReadingState(ReadingSessionWindow(expiresAt), remaining, observedAt, now)
    }

    /** A confirmed ticket: status confirmed, the reading-reward placement, the flag set and a live reading state. */
    fun confirmedResult(payload: JsonObject, reason: String, observedAt: ReadingRewardPhase, now: Long): AccessState {
        if (ticketStatus(payload) != TicketStatus.CONFIRMED || stringField(payload, "placement_key") != "reading_reward" ||
            booleanField(payload, "confirmed") != true
        ) {
            return ResultError("CONFIRMED_FIELDS_INCONSISTENT")
        }
        val state = readingState(payload, observedAt, now) ?: return ResultError("CONFIRMED_READING_STATE_INVALID")
        return ReadingRewardConfirmed(reason, state)
    }

    /** A refusal the server states (code 0, a known reason, the expected ticket status); null otherwise. */
    fun errorResult(payload: JsonObject, reason: String, code: Int, expectedTicketStatus: Int): AccessState? =
        if (code == 0 && reason in errorReasons && longField(payload, "ticket_status") == expectedTicketStatus.toLong()) {
            ReadingRewardDenied(reason)
        } else {
            null
        }

    /** A reply no rule took: a known reason with the wrong code, or an unknown reason. */
    fun fallbackError(code: Int, reason: String, reasons: Set<String>): ResultError =
        ResultError(if (reason in reasons) "UNEXPECTED_${reason}_CODE_$code" else "UNKNOWN_REASON")
}
