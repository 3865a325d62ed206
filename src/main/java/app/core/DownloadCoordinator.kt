/*
 * Coordinates getting a comic download ticket, confirming it and fetching the download state for
 * the signed-in account, keeping a per-account map of pending items in a store that is written
 * only through compare-and-swap. Each public method runs under one mutex, loads a valid account
 * snapshot, reads the pending map and calls the repository. After each network call it checks that
 * the identity still matches before it writes the outcome back to the store. A shared sequence
 * counter is captured at the start of a request and bumped whenever the session is invalidated, so
 * later identity checks in requests still in flight fail.
 */
package app.core

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DownloadCoordinator(
    private val userTokenStore: AuthSessionStore,
    private val pendingStore: DownloadPendingStore,
    private val repository: DownloadRepository,
    private val runtimeAvailabilitySource: DownloadRewardRuntimeAvailabilitySource
) {
    /**
     * Serializes all four public operations on this instance, so the map each one loads is not
     * changed by another of them before its own compare-and-swap.
     */
    private val ticketMutex = Mutex()
    /**
     * Holds the session generation that requests capture; only invalidateSession changes it.
     */
    private val ticketSequence = AtomicLong(0)

    /**
     * Reuses an existing pending entry for the comic if one exists; otherwise it records a new
     * CREATING entry before asking the repository for a ticket.
     */
    suspend fun requestTicket(comicId: Long): DownloadEvent = ticketMutex.withLock {
        if (comicId <= 0) return@withLock error("COMIC_ID_INVALID")
        val account = loadValidToken() ?: return@withLock validateSession()
        // Captured before any network call, so that identityMatches can detect an invalidation
        // that happens while this request waits.
        val capturedSequence = ticketSequence.get()
        val loadedTickets = loadTicket(account) ?: return@withLock error("DOWNLOAD_PENDING_STATE_INVALID")
        val existing = loadedTickets[comicId]
        if (existing != null) {
            // An entry that already has a ticket is only queried again, so no second ticket is
            // created for the same comic.
            if (existing.hasTicket()) return@withLock queryDownloadStatus(account, loadedTickets, existing, capturedSequence)
            if (!runtimeAvailabilitySource.awaitRewardEligibility()) return@withLock DownloadEvent.Retry
            // An entry without a ticket keeps its stored idempotency key, so a repeated create is
            // sent with the same key.
            return@withLock createTicket(account, loadedTickets, existing, capturedSequence)
        }
        if (!runtimeAvailabilitySource.awaitRewardEligibility()) return@withLock DownloadEvent.Retry
        val idempotency = "download-$comicId-${UUID.randomUUID()}"
        if (!ShelfItem.idempotencyKeyPattern.matches(idempotency)) return@withLock error("IDEMPOTENCY_KEY_GENERATION_INVALID")
        // Persisted with an empty ticket token and CREATING state before the network call, so a
        // failed or interrupted create leaves an entry whose key resumePending can reuse.
        val local = ShelfItem(comicId, "", idempotency, TicketState.CREATING, 0, account.accountId, account.accountHash(), System.currentTimeMillis() / 1000)
        val updated = loadedTickets + (comicId to local)
        // A failed swap means the stored map no longer equals the snapshot loaded above, so the
        // request stops without contacting the repository.
        if (!pendingStore.compareAndSwap(account, loadedTickets, updated)) return@withLock error("DOWNLOAD_PENDING_CREATE_CAS_FAILED", true)
        return createTicket(account, updated, local, capturedSequence)
    }

    /**
     * Picks up an existing entry only: with no ticket it creates one again, and with a ticket it
     * queries its status. It never adds a new entry.
     */
    suspend fun resumePending(comicId: Long): DownloadEvent = ticketMutex.withLock {
        val account = loadValidToken() ?: return@withLock validateSession()
        val loadedTickets = loadTicket(account) ?: return@withLock error("DOWNLOAD_PENDING_STATE_INVALID")
        val item = loadedTickets[comicId] ?: return@withLock error("DOWNLOAD_PENDING_TICKET_MISSING")
        if (!item.hasTicket()) {
            if (!runtimeAvailabilitySource.awaitRewardEligibility()) return@withLock DownloadEvent.Retry
            return@withLock createTicket(account, loadedTickets, item, ticketSequence.get())
        }
        queryDownloadStatus(account, loadedTickets, item, ticketSequence.get())
    }

    /**
     * Moves a ticketed entry to CONFIRMING, sends the verification material and resolves the
     * answer against the map that contains the CONFIRMING entry.
     */
    suspend fun confirmDownload(comicId: Long, material: ReadingRewardVerificationMaterial): DownloadEvent = ticketMutex.withLock {
        if (comicId <= 0 || !material.isValid()) return@withLock error("CONFIRM_REQUEST_INVALID")
        val account = loadValidToken() ?: return@withLock validateSession()
        val capturedSequence = ticketSequence.get()
        val loadedTickets = loadTicket(account) ?: return@withLock error("DOWNLOAD_PENDING_STATE_INVALID")
        val item = loadedTickets[comicId] ?: return@withLock error("DOWNLOAD_PENDING_TICKET_MISSING")
        if (!item.hasTicket()) return@withLock DownloadEvent.Recovering("DOWNLOAD_TICKET_NOT_READY")
        val confirming = item.copy(state = TicketState.CONFIRMING, updatedAtSeconds = System.currentTimeMillis() / 1000)
        val updated = loadedTickets + (comicId to confirming)
        if (!pendingStore.compareAndSwap(account, loadedTickets, updated)) return@withLock error("DOWNLOAD_CONFIRM_CAS_FAILED", true)
        // The CONFIRMING copy, not the loaded item, is sent, and it is the value that
        // compareAndSwapPending later compares against the stored entry.
        val result = call { repository.confirm(confirming.comicId, confirming.ticketToken, material, confirming.idempotencyKey, account) }
        if (result == null) {
            // A failed call resets the entry to PENDING (it has a ticket), so the confirm can be
            // retried through resumePending.
            markCreating(account, updated, confirming)
            return@withLock DownloadEvent.Recovering("DOWNLOAD_CONFIRM_NETWORK_FAILED")
        }
        if (!identityMatches(capturedSequence, account)) return@withLock invalidateSession("IDENTITY_CHANGED_DURING_CONFIRM")
        resolveDownloadState(account, updated, confirming, result)
    }

    /**
     * Reads the server state for a comic without a stored idempotency key. It never reads or
     * writes the pending store.
     */
    suspend fun download(comicId: Long): DownloadEvent = ticketMutex.withLock {
        if (comicId <= 0) return@withLock error("COMIC_ID_INVALID")
        val account = loadValidToken() ?: return@withLock validateSession()
        val capturedSequence = ticketSequence.get()
        val result = call { repository.queryState(comicId, account) } ?: return@withLock error("DOWNLOAD_STATE_NETWORK_FAILED", true)
        if (!identityMatches(capturedSequence, account)) return@withLock invalidateSession("IDENTITY_CHANGED_DURING_STATE")
        // Its return value is discarded; the when below maps the original result.
        result.normalizeState()
        when (result) {
            is DownloadTokenResult.StateOnly -> DownloadEvent.ClaimedNoSaveToken(result.reason)
            is DownloadTokenResult.Confirmed -> DownloadEvent.Confirmed(result.entitlement)
            is DownloadTokenResult.Denied -> DownloadEvent.Failed(result.code.toErrorCode())
            is DownloadTokenResult.NetworkError -> invalidateSession(result.reason)
            is DownloadTokenResult.Rejected -> error(result.reason)
            else -> error("DOWNLOAD_STATE_RESPONSE_INVALID")
        }
    }

    /**
     * Sends the idempotency key stored with the item. A Created answer moves the entry to PENDING
     * with its token, Retry and Denied answers remove the entry, and a Problem answer leaves it as
     * it is.
     */
    private suspend fun createTicket(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem, capturedSequence: Long): DownloadEvent {
        val result = call { repository.createTicket(item.comicId, account, item.idempotencyKey) } ?: return DownloadEvent.Recovering("DOWNLOAD_CREATE_NETWORK_FAILED")
        // A changed identity discards the repository answer without writing it to the store.
        if (!identityMatches(capturedSequence, account)) return invalidateSession("IDENTITY_CHANGED_DURING_CREATE")
        return when (val normalized = result) {
            is DownloadTokenResult.Created -> {
                val next = item.copy(ticketToken = normalized.ticketToken, state = TicketState.PENDING, ticketId = normalized.deadline, updatedAtSeconds = System.currentTimeMillis() / 1000)
                val updated = loadedTickets + (item.comicId to next)
                if (!pendingStore.compareAndSwap(account, loadedTickets, updated)) error("DOWNLOAD_CREATE_RESULT_CAS_FAILED", true)
                else DownloadEvent.Success(normalized.downloadToken, normalized.deadline)
            }
            is DownloadTokenResult.Confirmed -> confirmedClear(account, loadedTickets, item, normalized.entitlement)
            is DownloadTokenResult.Retry -> { compareAndSwapPending(account, loadedTickets, item); DownloadEvent.Failed(normalized.message.toErrorCode()) }
            is DownloadTokenResult.Denied -> { compareAndSwapPending(account, loadedTickets, item); DownloadEvent.Failed(normalized.code.toErrorCode()) }
            is DownloadTokenResult.Problem -> DownloadEvent.Recovering(normalized.message.toErrorCode())
            is DownloadTokenResult.NetworkError -> invalidateSession(normalized.reason)
            is DownloadTokenResult.Rejected -> error(normalized.reason)
            is DownloadTokenResult.StateOnly -> error("CREATE_RESPONSE_STATE_ONLY")
        }
    }

    /**
     * A Problem answer that still carries an entitlement is reported as Success with the stored
     * ticketId. Any other answer goes to resolveDownloadState.
     */
    private suspend fun queryDownloadStatus(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem, capturedSequence: Long): DownloadEvent {
        val result = call { repository.queryState(item.comicId, account, item.idempotencyKey) } ?: return DownloadEvent.Recovering("DOWNLOAD_QUERY_NETWORK_FAILED")
        if (!identityMatches(capturedSequence, account)) return invalidateSession("IDENTITY_CHANGED_DURING_QUERY")
        return when (val normalized = result) {
            is DownloadTokenResult.Problem -> {
                val downloadToken = normalized.entitlement ?: return DownloadEvent.Recovering(normalized.message.toErrorCode())
                DownloadEvent.Success(downloadToken, item.ticketId)
            }
            else -> resolveDownloadState(account, loadedTickets, item, result)
        }
    }

    /**
     * Shared by confirm and query. A Confirmed answer removes the entry, Problem and unavailable
     * Denied codes keep it, other Denied and Retry answers remove it, and Created is rejected
     * because only createTicket expects it.
     */
    private suspend fun resolveDownloadState(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem, result: DownloadTokenResult): DownloadEvent = when (val normalized = result) {
        is DownloadTokenResult.Confirmed -> confirmedClear(account, loadedTickets, item, normalized.entitlement)
        is DownloadTokenResult.StateOnly -> DownloadEvent.ClaimedNoSaveToken(normalized.reason)
        is DownloadTokenResult.Problem -> { markCreating(account, loadedTickets, item); DownloadEvent.Recovering(normalized.message.toErrorCode()) }
        is DownloadTokenResult.Retry -> { compareAndSwapPending(account, loadedTickets, item); DownloadEvent.Failed(normalized.message.toErrorCode()) }
        is DownloadTokenResult.Denied -> {
            // Codes that report verification as unavailable keep the entry for a later attempt;
            // every other denial removes it.
            if (normalized.code in unavailableCodes) markCreating(account, loadedTickets, item) else compareAndSwapPending(account, loadedTickets, item)
            DownloadEvent.Failed(normalized.code.toErrorCode())
        }
        is DownloadTokenResult.NetworkError -> invalidateSession(normalized.reason)
        is DownloadTokenResult.Rejected -> error(normalized.reason)
        is DownloadTokenResult.Created -> error("UNEXPECTED_CREATED_RESPONSE")
    }

    private suspend fun compareAndSwapPending(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem): Boolean {
        // Removes nothing if the map's entry differs from item, for example when a caller passes a
        // stale copy; it then returns false without touching the store.
        if (loadedTickets[item.comicId] != item) return false
        val updated = loadedTickets - item.comicId
        return pendingStore.compareAndSwap(account, loadedTickets, updated)
    }

    /**
     * Sets the state from whether a ticket exists (PENDING with a token, CREATING without one).
     * The swap result is ignored, so a lost swap leaves the stored entry unchanged.
     */
    private suspend fun markCreating(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem) {
        val next = item.copy(state = if (item.hasTicket()) TicketState.PENDING else TicketState.CREATING, updatedAtSeconds = System.currentTimeMillis() / 1000)
        val updated = loadedTickets + (item.comicId to next)
        pendingStore.compareAndSwap(account, loadedTickets, updated)
    }

    /**
     * Both Pending and Error load results become null, which every caller reports as an invalid
     * pending state.
     */
    private suspend fun loadTicket(account: AccountSnapshot): Map<Long, ShelfItem>? = when (val loaded = pendingStore.loadDownloadPendingAccount(account)) {
        is DownloadFetchResult.Success -> loaded.value
        is DownloadFetchResult.Pending,
        is DownloadFetchResult.Error -> null
    }

    /**
     * Seconds are integer millis divided by 1000, for example 5_999 ms becomes 5.
     */
    private suspend fun loadValidToken(): AccountSnapshot? = userTokenStore.load().takeIf { it.hasToken() && it.tokenStatus(System.currentTimeMillis() / 1000) == AuthTokenStatus.VALID }
    /**
     * An empty stored session means the user never signed in, which gives a non-retryable error.
     * Any other session invalidates, which bumps the sequence.
     */
    private suspend fun validateSession(): DownloadEvent {
        val status = userTokenStore.readSession()
        if (status.isBlank()) return error("ACCOUNT_LOGIN_REQUIRED")
        return invalidateSession("ACCOUNT_SESSION_NOT_VALID")
    }

    /**
     * Both the captured sequence and a fresh snapshot equal to the one loaded at the start must
     * match; a token refresh that changes the snapshot counts as a change.
     */
    private suspend fun identityMatches(capturedSequence: Long, account: AccountSnapshot): Boolean {
        if (ticketSequence.get() != capturedSequence) return false
        return userTokenStore.load() == account
    }

    /**
     * The entitlement is reported only if the entry was removed; a failed swap becomes a retryable
     * error instead.
     */
    private suspend fun confirmedClear(account: AccountSnapshot, loadedTickets: Map<Long, ShelfItem>, item: ShelfItem, entitlement: DownloadEntitlement): DownloadEvent {
        if (!compareAndSwapPending(account, loadedTickets, item)) return error("DOWNLOAD_CONFIRMED_CLEAR_CAS_FAILED", true)
        return DownloadEvent.Confirmed(entitlement)
    }

    /**
     * Turns any ordinary exception from a repository call into null, which callers treat as a
     * network failure.
     */
    private suspend fun <T> call(block: suspend () -> T): T? = try {
        block()
    } catch (cancel: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of being reported as a
        // network failure.
        throw cancel
    } catch (e: Exception) {
        null
    }

    // Bumps the sequence so that requests still in flight see the identity as changed.
    private fun invalidateSession(reason: String): DownloadEvent {
        ticketSequence.incrementAndGet()
        return DownloadEvent.SessionInvalid(reason.toErrorCode())
    }

    /**
     * Passes every code through toErrorCode; retryable defaults to false.
     */
    private fun error(error: String, retryable: Boolean = false) = DownloadEvent.Error(error.toErrorCode(), retryable)

    private companion object {
        // Denial codes after which the pending entry is kept rather than removed.
        val unavailableCodes = setOf(
            "VERIFICATION_UNAVAILABLE",
            "VERIFIER_NOT_CONFIGURED",
            "DOWNLOAD_REWARD_SESSION_UNAVAILABLE"
        )

        // Runs the codes of the result through the normalizer; the result itself is left unchanged.
        fun DownloadTokenResult.normalizeState() {
            when (this) {
                is DownloadTokenResult.StateOnly,
                is DownloadTokenResult.Created,
                is DownloadTokenResult.Confirmed -> Unit
                is DownloadTokenResult.Problem -> message.toErrorCode()
                is DownloadTokenResult.Retry -> message.toErrorCode()
                is DownloadTokenResult.Denied -> code.toErrorCode()
                is DownloadTokenResult.NetworkError -> reason.toErrorCode()
                is DownloadTokenResult.Rejected -> reason.toErrorCode()
            }
        }

        // For example " bad code!" becomes "BAD CODE!" and then "BAD_CODE_". Results are capped at
        // 96 characters, and input that is blank after trimming falls back to the unavailable
        // code.
        fun String.toErrorCode(): String = trim().uppercase().replace(Regex("[^A-Z0-9_]"), "_").take(96).ifBlank { "DOWNLOAD_REWARD_SESSION_UNAVAILABLE" }
    }
}
