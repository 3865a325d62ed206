package app.core

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** Where a download-reward ticket kept on the device stands: its server ticket being created, pending or confirmed. */
enum class TicketState { CREATING, PENDING, CONFIRMING }

/** One comic's download-reward ticket, owned by one account session; [ticketId] holds the ticket's server deadline. */
data class ShelfItem(
    val comicId: Long,
    val ticketToken: String,
    val idempotencyKey: String,
    val state: TicketState,
    val ticketId: Long,
    val ownerSessionVersion: Long,
    val ownerSessionFingerprint: String,
    val updatedAtSeconds: Long,
) {
    fun hasTicket(): Boolean = ticketToken.isNotEmpty()

    companion object {
        val idempotencyKeyPattern = Regex("^download-[1-9][0-9]{0,18}-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$")
    }
}

/** The download reward of one comic as the server states it (reward/download_* `download_state`). */
data class DownloadEntitlement(
    val comicId: Long,
    val requiredCount: Int,
    val completedCount: Int,
    val remainingCount: Int,
    val unlocked: Boolean,
    val unlockedAt: Long,
    val unlockedUntil: Long,
    val entitlementValidSeconds: Int,
    val entitlementRemainingSeconds: Int,
    val stateVersion: Long,
    val vipActive: Boolean,
    val downloadAllowed: Boolean,
    val canRequestAd: Boolean,
    val nextRequestAt: Long,
    val cooldownRemainingSeconds: Int,
    val serverNow: Long,
    val resetPolicy: String,
    val scope: String,
    val secondAdCooldownSeconds: Int,
    val configVersion: Int,
) : EligibilityDetail {
    val progressCurrent: Int get() = completedCount
    val progressTotal: Int get() = requiredCount
    override val progress: RewardProgress get() = RewardProgress(completedCount.toLong(), requiredCount.toLong())
    /** The server allows this comic's downloads now. */
    val granted: Boolean get() = downloadAllowed
    /** A reward video unlocked this comic's downloads. */
    val isUnlocked: Boolean get() = unlocked
    val comic: Long get() = comicId
}

/** A download-reward call's reply, read by [RewardResponseParser]. */
sealed interface DownloadTokenResult {
    data class Created(val ticketToken: String, val downloadToken: DownloadEntitlement?, val deadline: Long) : DownloadTokenResult
    data class Confirmed(val entitlement: DownloadEntitlement, val replay: Boolean = false) : DownloadTokenResult
    /** The comic's download state read without a ticket (reward/download_query `STATE_OK`); [reason] is that state. */
    data class StateOnly(val reason: DownloadEntitlement) : DownloadTokenResult
    data class Problem(val message: String, val entitlement: DownloadEntitlement?) : DownloadTokenResult
    data class Retry(val status: TicketStatus, val message: String) : DownloadTokenResult
    data class Denied(val code: String, val entitlement: DownloadEntitlement?) : DownloadTokenResult
    data class NetworkError(val reason: String) : DownloadTokenResult
    data class Rejected(val reason: String) : DownloadTokenResult
}

typealias RejectedResponse = DownloadTokenResult.Rejected
typealias ConfirmedResponse = DownloadTokenResult.Confirmed
typealias ProblemResponse = DownloadTokenResult.Problem
typealias RetryResponse = DownloadTokenResult.Retry
typealias NetworkErrorResponse = DownloadTokenResult.NetworkError
typealias Denied2 = DownloadTokenResult.Denied

/** What the download coordinator tells its caller. */
interface CoordinatorEvent

/**
 * The download coordinator's events. [DownloadCoordinator] names them `DownloadEvent.Recovering` and so on; the
 * reward coordinator's `sessionEvent` names the same events [PendingRecovery], [SuccessResult2], [RetryResult],
 * [CountedError], [ErrorResult2], [FailedResult], [ConfirmedResult] and [ClaimedResult]: the companion makes the first
 * from the second.
 */
sealed interface DownloadEvent : CoordinatorEvent {
    companion object {
        fun ClaimedNoSaveToken(entitlement: DownloadEntitlement) = ClaimedResult(entitlement)
        /** The reward is off for now (no placement, VIP, or the SDK not ready): nothing was asked of the server. */
        val Retry = RetryResult
        fun Recovering(reason: String) = PendingRecovery(reason)
        fun Error(reason: String, retryable: Boolean) = CountedError(reason, retryable)
        fun SessionInvalid(reason: String) = ErrorResult2(reason)
        fun Success(entitlement: DownloadEntitlement?, deadline: Long) = SuccessResult2(entitlement, deadline)
        fun Confirmed(entitlement: DownloadEntitlement) = ConfirmedResult(entitlement)
        fun Failed(reason: String) = FailedResult(reason, false)
    }
}

data object RetryResult : DownloadEvent
data class CountedError(val reason: String, val retryable: Boolean) : DownloadEvent
data class ErrorResult2(val reason: String) : DownloadEvent
/** The server ticket is open: the ad may be shown now. */
data class SuccessResult2(val entitlement: DownloadEntitlement?, val deadline: Long) : DownloadEvent
/** A comic's download state the server read without a ticket of this flow. */
data class ClaimedResult(val entitlement: DownloadEntitlement) : DownloadEvent

/** What the download reward coordinator tells the chapter chooser. */
sealed interface CoordinatorAction
object ReadyAction : CoordinatorAction
object RequestAction : CoordinatorAction
object ConfirmingAction : CoordinatorAction
data class RetryAction(val reason: String) : CoordinatorAction
data class PendingConfirmationAction(val reason: String) : CoordinatorAction
data class EntitlementAction(val entitlement: DownloadEntitlement) : CoordinatorAction
data class ErrorAction(val reason: String) : CoordinatorAction
data class FailedAction(val reason: String) : CoordinatorAction

enum class CoordinatorState { IDLE, PREPARING, LOADING, READY, SHOWING, CONFIRMING, RECOVERY, TERMINAL, DISPOSED }

/** A download reward coordinator of a screen. */
interface DownloadRewardCoordinator

typealias EventChannel<T> = SharedFlow<T>

enum class AuthTokenStatus { VALID, EXPIRED, INVALID }

val AccountSnapshot.accountId: Long get() = session.accountId
fun AccountSnapshot.accountHash(): String = identityFingerprint
fun AccountSnapshot.hasToken(): Boolean = isValid()
fun AccountSnapshot.tokenStatus(nowEpochSeconds: Long): AuthTokenStatus =
    if (!isValid()) AuthTokenStatus.INVALID else if (session.expiresAt(nowEpochSeconds) == TokenStatus.VALID) AuthTokenStatus.VALID else AuthTokenStatus.EXPIRED

/** The signed-in account as the download coordinator reads it. */
class AuthSessionStore(private val sessions: SessionStore) {
    suspend fun load(): AccountSnapshot = AccountSnapshot(sessions.readSession())

    /** The stored user token; blank when nobody signed in. */
    suspend fun readSession(): String = sessions.readUserToken()
}

sealed interface DownloadFetchResult<out T> {
    data class Success<T>(val value: T) : DownloadFetchResult<T>
    /** The stored session changed under the read. */
    data object Pending : DownloadFetchResult<Nothing>
    data class Error(val reason: String) : DownloadFetchResult<Nothing>
}

/**
 * The download-reward tickets on the device ([TicketCodec] entries under one key), read and swapped together with
 * the account's session keys so that one account's tickets are never written under another's session.
 */
class DownloadPendingStore(private val preferenceStore: SettingsStore) {
    private fun encode(entries: Map<Long, ShelfItem>): String =
        if (entries.isEmpty()) "" else TicketCodec.serialize(entries.mapKeys { it.key.toString().padStart(20, '0') })

    private fun decode(raw: String): List<ShelfItem>? = if (raw.isEmpty()) emptyList() else runCatching {
        val root = TicketCodec.json.parseToJsonElement(raw).jsonObject
        (root["entries"] as JsonArray).map { TicketCodec.parse(it.jsonObject) ?: return null }
    }.getOrNull()

    private fun owns(account: AccountSnapshot, item: ShelfItem) =
        item.ownerSessionVersion == account.accountId && item.ownerSessionFingerprint == account.accountHash()

    suspend fun loadDownloadPendingAccount(account: AccountSnapshot): DownloadFetchResult<Map<Long, ShelfItem>> {
        val snapshot = preferenceStore.readAll(SessionStore.SESSION_KEYS + KEY)
        val session = AdSlotFactory.snapshotOf(account, allowGuest = true)
        if (session.any { (key, value) -> snapshot[key].orEmpty() != value }) return DownloadFetchResult.Pending
        val raw = snapshot[KEY].orEmpty()
        val items = decode(raw) ?: return DownloadFetchResult.Error("DOWNLOAD_PENDING_DATASTORE_CORRUPTED")
        val mine = items.filter { owns(account, it) }.associateBy { it.comicId }
        // Tickets of an earlier session are dropped once, in the same swap that checks the session.
        if (mine.size != items.size && !preferenceStore.compareAndSet(session + (KEY to raw), mapOf(KEY to encode(mine)), emptySet())) {
            return DownloadFetchResult.Pending
        }
        return DownloadFetchResult.Success(mine)
    }

    suspend fun compareAndSwap(account: AccountSnapshot, expected: Map<Long, ShelfItem>, updated: Map<Long, ShelfItem>): Boolean {
        if (!account.isValid() || updated.values.any { !owns(account, it) }) return false
        return preferenceStore.compareAndSet(
            AdSlotFactory.snapshotOf(account, allowGuest = false) + (KEY to encode(expected)),
            mapOf(KEY to encode(updated)),
            emptySet(),
        )
    }

    private companion object {
        const val KEY = "download_reward_tickets_v1"
    }
}

/** Whether a reward video may be offered for downloads now: the download-reward placement is on for this user. */
fun interface DownloadRewardRuntimeAvailabilitySource {
    suspend fun awaitRewardEligibility(): Boolean
}

/** Extra request fields that go with a download-reward call besides its query parameters. */
class Request(val fields: Map<String, String>)

interface RewardQuery {
    suspend fun query(ticket: String, fingerprint: Request): ApiResponse
}

suspend fun ApiClient.requestWithOptions(path: String, params: Map<String, String>, options: Request): ApiResponse =
    requestWithParams(path, options.fields + params)


val JsonPrimitive.asString: String? get() = contentOrNull
val JsonPrimitive.asBooleanOrNull: Boolean? get() = asBooleanOrNull()
val JsonPrimitive.asIntOrNull: Int? get() = intOrNull
val JsonPrimitive.asLongOrNull: Long? get() = longOrNull

@get:JvmName("isValidMaterial")
val ReadingRewardVerificationMaterial.isValid: Boolean get() = isWithinSizeLimit
fun ReadingRewardVerificationMaterial.isValid(): Boolean = isWithinSizeLimit

/**
 * The server side of the download reward: reward/download_create opens a ticket for a comic, reward/download_confirm
 * hands the watched video's evidence to the server, and reward/download_query ([RewardQueryClient]) reads the
 * comic's download state or a ticket's. The server alone decides.
 */
class DownloadRepository(private val apiClient: ApiClient, private val rewardQuery: RewardQuery) {
    private fun fingerprint(comicId: Long, account: AccountSnapshot, idempotencyKey: String) = Request(
        mapOf("comic_id" to comicId.toString(), "client_idempotency_key" to idempotencyKey, "session_fingerprint" to account.accountHash()),
    )

    suspend fun createTicket(comicId: Long, account: AccountSnapshot, idempotencyKey: String): DownloadTokenResult {
        val response = apiClient.requestWithOptions("reward/download_create", emptyMap(), fingerprint(comicId, account, idempotencyKey))
        val json = response.body as? JsonObject
        val reason = json?.let(RewardResponseParser::parseReason)
        if (json != null && response.code == 1 && (reason == "CREATED" || reason == "IDEMPOTENT_REPLAY")) {
            val ticket = with(RewardResponseParser) { json.readString("ticket") }
            val deadline = with(RewardResponseParser) { json.readLong("ticket_expires_at") } ?: 0L
            val state = (json["download_state"] as? JsonObject)?.let(RewardResponseParser::parseDownloadState)
            if (!PendingReadingRewardTicket.ticketPattern.matches(ticket) || deadline <= 0L || state?.comicId != comicId) {
                return RejectedResponse("CREATE_FIELDS_INCONSISTENT")
            }
            return DownloadTokenResult.Created(ticket, state, deadline)
        }
        return RewardResponseParser.parseTicketResponse(response, "CREATE")
    }

    suspend fun confirm(comicId: Long, ticket: String, material: ReadingRewardVerificationMaterial, idempotencyKey: String, account: AccountSnapshot): DownloadTokenResult {
        val params = buildMap {
            put("ticket", ticket)
            material.verificationToken.takeIf { it.isNotBlank() }?.let { put("verification_token", it) }
            material.verificationPayload.takeIf { it.isNotBlank() }?.let { put("verification_payload", it) }
        }
        val response = apiClient.requestWithOptions("reward/download_confirm", params, fingerprint(comicId, account, idempotencyKey))
        return RewardResponseParser.parseTicketResponse(response, "CONFIRM")
    }

    /** The comic's download state; with [idempotencyKey], the state of the ticket opened under that key. */
    suspend fun queryState(comicId: Long, account: AccountSnapshot, idempotencyKey: String = ""): DownloadTokenResult {
        val response = rewardQuery.query("", fingerprint(comicId, account, idempotencyKey))
        val json = response.body as? JsonObject
        if (idempotencyKey.isEmpty() && json != null && response.code == 1 && RewardResponseParser.parseReason(json) == "STATE_OK") {
            val state = (json["download_state"] as? JsonObject)?.let(RewardResponseParser::parseDownloadState)
            if (state?.comicId != comicId) return RejectedResponse("STATE_FIELDS_INCONSISTENT")
            return DownloadTokenResult.StateOnly(state)
        }
        return RewardResponseParser.parseTicketResponse(response, "QUERY")
    }
}
