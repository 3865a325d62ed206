/*
 * Drives a reading-reward ticket through a local pending store and a remote reward client, and
 * separately grants guest rewards for a logged-out identity. The four locked entry points
 * (beginRewardSession, resumePendingTicket, confirmReward and issueGuestReward) read the current
 * session, capture the invalidation counter, and then act on the stored ticket's phase by
 * creating, querying, retrying or confirming it. Every write to the stored ticket goes through
 * pendingStore.compareAndSet against the value last read. Each remote ticket reply is used only
 * after compareAndSetVersion confirms that no invalidation happened and the session is the same.
 * Each outcome is returned and also written to the events flow with a sanitized code.
 */
package app.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class RewardSessionService(
    val userTokenStore: SessionStore,
    val pendingStore: AppAccessProofProvider,
    val sessionRepository: ReadingRewardClient,
    val confirmedStateSink: StateSink,
    val guestRewardSource: GuestRewardStore,
    val confirmedGuestStateSink: StateSink,
    val configSource: RewardConfigSource,
) {
    /**
     * Held for the whole of each of the four entry points, so only one of them runs at a time on
     * this instance.
     */
    val lock = Mutex()
    /**
     * Invalidation version: only failAndInvalidate increments it, and flows capture it at their
     * start so that a later increment makes compareAndSetVersion return false.
     */
    val counter = AtomicLong(0)
    /**
     * Holds only the latest event, starting at IdleEvent; each result helper overwrites it, so a
     * slow collector can miss intermediate events.
     */
    val events = MutableStateFlow<Any>(IdleEvent)

    /**
     * Returns the stored session only when it passes isValid and expiresAt, given the current
     * epoch seconds, reports VALID; callers treat null as having no usable account session.
     */
    suspend fun findValidTicket(): Request2? {
        val snapshot = userTokenStore.readSession()
        return snapshot.takeIf {
            it.isValid() && it.expiresAt(System.currentTimeMillis() / 1000L) == TokenStatus.VALID
        }
    }

    /**
     * Every caller reaches this only after the stored ticket was cleared to null.
     */
    fun emitAborted(code: String): AbortedResult {
        val c = sanitizeCode(code)
        events.value = AbortedEvent(c)
        return AbortedResult(c)
    }

    /**
     * retain is copied into both the event and the result without being interpreted here.
     */
    fun failWithCode(code: String, retain: Boolean): FailedResult {
        val c = sanitizeCode(code)
        events.value = FailureEvent(c, retain)
        return FailedResult(c, retain)
    }

    /**
     * Maps a server ticket state onto the stored ticket, using pt as the expected value of every
     * compare-and-set, so a concurrent store change becomes a retained failure instead of an
     * overwrite.
     */
    suspend fun handleTicketState(
        ss: Request2,
        pt: PendingReadingRewardTicket,
        state: AccessState,
    ): RewardSessionResult {
        return when (state) {
            is ReadyTicket -> applyConfirmedReward(ss, pt, state)
            is PendingTicket -> {
                // A non-positive server expiry keeps the local one: server 0 with local 1700 gives
                // 1700.
                val exp = state.expiresAtEpochSeconds.takeIf { it > 0L } ?: pt.expiresAtEpochSeconds
                val updated = pt.copy(
                    phase = ReadingRewardPhase.PENDING,
                    expiresAtEpochSeconds = exp,
                    updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
                )
                if (!pendingStore.compareAndSet(ss, pt, updated))
                    return failWithCode("PENDING_RECOVERY_CAS_FAILED", true)
                // Even after a successful move back to PENDING, the caller gets a rejection
                // carrying the server reason.
                rejectWithCode(state.reason)
            }
            is TerminalTicket -> {
                // Terminal states drop the stored ticket; if the compare-and-set loses, the ticket
                // stays for a later resume.
                if (!pendingStore.compareAndSet(ss, pt, null))
                    failWithCode("TERMINAL_CLEAR_CAS_FAILED", true)
                else emitAborted(state.code)
            }
            is DeniedTicket -> {
                // Codes in the set clear the ticket and abort; any other denial keeps it and moves
                // it back to PENDING if it has a server id.
                if (state.reason in RECOVERABLE_TICKET_CODES) {
                    if (!pendingStore.compareAndSet(ss, pt, null))
                        failWithCode("PERMANENT_DENIAL_CLEAR_CAS_FAILED", true)
                    else emitAborted(state.reason)
                } else {
                    markPendingIfUnknown(ss, pt)
                    rejectWithCode(state.reason)
                }
            }
            is RejectedTicket -> {
                // Unlike a denial, a rejection is reported as a retained failure with the server
                // code.
                markPendingIfUnknown(ss, pt)
                failWithCode(state.code, true)
            }
            is FailedTicket -> {
                // A failed ticket invalidates the version counter and leaves the stored ticket
                // untouched.
                failAndInvalidate(state.code)
            }
            is CreatedTicket -> failWithCode("UNEXPECTED_CREATED_RESPONSE", true)
        }
    }

    // True while no invalidation happened since expectedVersion and the account identity is still ss.
    suspend fun compareAndSetVersion(
        expectedVersion: Long,
        ss: Request2,
    ): Boolean {
        // The counter is checked first, so a stale version returns false without reading the
        // session store.
        if (counter.get() != expectedVersion) return false
        return userTokenStore.readSession() == ss
    }

    fun rejectWithCode(code: String): RejectedResult {
        val c = sanitizeCode(code)
        events.value = RejectedEvent(c)
        return RejectedResult(c)
    }

    /**
     * Preparing is set before the session check, so it appears even when the call fails early.
     */
    suspend fun beginRewardSession(): RewardSessionResult = lock.withLock {
        events.value = PreparingEvent
        val ss = findValidTicket() ?: return@withLock handleMissingAccountSession()
        // Captured after the session read; every remote reply later in this call is checked
        // against it.
        val expectedVersion = counter.get()
        when (val existing = pendingStore.lookup(ss)) {
            TicketMissing -> {
                // A fresh random UUID becomes the idempotency key, and every later create for this
                // ticket reuses it.
                val key = UUID.randomUUID().toString()
                // The key must match clientKeyPattern before anything is stored; on a mismatch the
                // call fails without writing.
                if (!PendingReadingRewardTicket.clientKeyPattern.matches(key))
                    return@withLock failWithCode("IDEMPOTENCY_KEY_GENERATION_INVALID", false)
                // The new ticket has an empty ticket id and the CREATING phase, and is tied to the
                // account id and session id of ss.
                val creating = PendingReadingRewardTicket(
                    "",
                    key,
                    ReadingRewardPhase.CREATING,
                    ReadingRewardTicketStatus.PENDING,
                    0L,
                    "reading_reward",
                    ss.accountId,
                    ss.sessionId(),
                    System.currentTimeMillis() / 1000L,
                )
                // Expecting null means a writer that stored a ticket first wins, and this call
                // reports a retained failure instead of creating a second remote ticket.
                if (!pendingStore.compareAndSet(ss, null, creating))
                    failWithCode("PENDING_PREPARE_CAS_FAILED", true)
                else createRemoteTicket(ss, creating, expectedVersion)
            }
            is ActiveTicket -> when (existing.ticket.phase) {
                // A ticket still in CREATING retries creation with the same stored idempotency
                // key.
                ReadingRewardPhase.CREATING -> createRemoteTicket(ss, existing.ticket, expectedVersion)
                ReadingRewardPhase.PENDING,
                ReadingRewardPhase.CONFIRMING -> queryRemoteTicket(ss, existing.ticket, expectedVersion)
                // This phase is set when a create reported an existing pending ticket, and such
                // tickets go through the staleness check first.
                ReadingRewardPhase.SERVER_PENDING_UNKNOWN -> retryStaleTicket(ss, existing.ticket, expectedVersion)
            }
            is RemoteError -> failWithCode(existing.code, false)
            is SessionChanged -> failAndInvalidate("ACCOUNT_SESSION_CHANGED")
        }
    }

    suspend fun queryRemoteTicket(
        ss: Request2,
        pt: PendingReadingRewardTicket,
        expectedVersion: Long,
    ): RewardSessionResult {
        val state = try {
            sessionRepository.query(pt.ticketId, TicketSigning(pt.idempotencyKey, pt.phase))
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            // Network errors reject without invalidation and leave the stored ticket as it was;
            // CancellationException is rethrown first so coroutine cancellation is not reported as
            // a network failure.
            return rejectWithCode("QUERY_NETWORK_FAILED")
        }
        // Rechecked after the suspending call, because the reply may only be applied while the
        // version and session are unchanged.
        if (!compareAndSetVersion(expectedVersion, ss))
            return failAndInvalidate("IDENTITY_CHANGED_DURING_QUERY")
        return handleTicketState(ss, pt, state)
    }

    /**
     * Uses the same phase dispatch as beginRewardSession, but it never creates a ticket: with none
     * stored it fails, and it sets no Preparing event.
     */
    suspend fun resumePendingTicket(): RewardSessionResult = lock.withLock {
        val ss = findValidTicket() ?: return@withLock handleMissingAccountSession()
        val expectedVersion = counter.get()
        when (val existing = pendingStore.lookup(ss)) {
            TicketMissing -> failWithCode("PENDING_TICKET_MISSING", false)
            is RemoteError -> failWithCode(existing.code, false)
            is SessionChanged -> failAndInvalidate("ACCOUNT_SESSION_CHANGED")
            is ActiveTicket -> when (existing.ticket.phase) {
                ReadingRewardPhase.CREATING -> createRemoteTicket(ss, existing.ticket, expectedVersion)
                ReadingRewardPhase.PENDING,
                ReadingRewardPhase.CONFIRMING -> queryRemoteTicket(ss, existing.ticket, expectedVersion)
                ReadingRewardPhase.SERVER_PENDING_UNKNOWN -> retryStaleTicket(ss, existing.ticket, expectedVersion)
            }
        }
    }

    suspend fun retryStaleTicket(
        ss: Request2,
        pt: PendingReadingRewardTicket,
        expectedVersion: Long,
    ): RewardSessionResult {
        // With updatedAt 1000, a now of 4800 is only 3800 seconds later and is rejected, while
        // 5000 is 4000 later and proceeds; a now not after updatedAt is also rejected.
        val now = System.currentTimeMillis() / 1000L
        // A ticket of unknown server state is only recreated once it has gone stale.
        if (now <= pt.updatedAtEpochSeconds || now - pt.updatedAtEpochSeconds < 3900L)
            return rejectWithCode("PENDING_TICKET_EXISTS_WITHOUT_LOCAL_TICKET")
        // The stale ticket keeps its idempotency key and returns to CREATING, so if the create
        // below fails, the ticket stays in CREATING for the next resume.
        val creating = pt.copy(
            phase = ReadingRewardPhase.CREATING,
            updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
        )
        if (!pendingStore.compareAndSet(ss, pt, creating))
            return failWithCode("PENDING_UNKNOWN_RETRY_CAS_FAILED", true)
        return createRemoteTicket(ss, creating, expectedVersion)
    }

    /**
     * Only a ticket that already has a server id is moved back to PENDING. The compare-and-set
     * result is not checked, so a concurrent change to the store is kept.
     */
    suspend fun markPendingIfUnknown(ss: Request2, pt: PendingReadingRewardTicket) {
        if (!PendingReadingRewardTicket.ticketPattern.matches(pt.ticketId)) return
        val updated = pt.copy(
            phase = ReadingRewardPhase.PENDING,
            updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
        )
        pendingStore.compareAndSet(ss, pt, updated)
    }

    /**
     * Incrementing the counter makes any compareAndSetVersion with an older expected version
     * return false.
     */
    fun failAndInvalidate(code: String): InvalidatedResult {
        val c = sanitizeCode(code)
        counter.incrementAndGet()
        events.value = InvalidatedEvent(c)
        return InvalidatedResult(c)
    }

    suspend fun handleMissingAccountSession(): RewardSessionResult {
        // A blank access token means nobody is logged in and does not invalidate; a token with an
        // unusable session does.
        if (userTokenStore.accessToken().isBlank())
            return failWithCode("ACCOUNT_LOGIN_REQUIRED", false)
        return failAndInvalidate("ACCOUNT_SESSION_NOT_VALID")
    }

    // ── Verification ──

    suspend fun confirmReward(q: ReadingRewardVerificationMaterial): RewardSessionResult = lock.withLock {
        // The size check runs before any store access.
        if (!q.isWithinSizeLimit) return@withLock failWithCode("VERIFICATION_REQUEST_INVALID", false)
        val ss = findValidTicket() ?: return@withLock handleMissingAccountSession()
        val expectedVersion = counter.get()
        val ticket = when (val existing = pendingStore.lookup(ss)) {
            is ActiveTicket -> existing.ticket
            TicketMissing -> return@withLock failWithCode("PENDING_TICKET_MISSING", false)
            is RemoteError -> return@withLock failWithCode(existing.code, false)
            is SessionChanged -> return@withLock failAndInvalidate("ACCOUNT_SESSION_CHANGED")
        }
        // Only a ticket whose server id matches ticketPattern and whose server state is known can
        // be confirmed.
        if (!PendingReadingRewardTicket.ticketPattern.matches(ticket.ticketId) ||
            ticket.phase == ReadingRewardPhase.SERVER_PENDING_UNKNOWN)
            return@withLock rejectWithCode("PENDING_TICKET_NOT_READY")
        // CONFIRMING is stored before the remote call, so an interrupted confirm is later resumed
        // as a query.
        val confirming = ticket.copy(
            phase = ReadingRewardPhase.CONFIRMING,
            updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
        )
        if (!pendingStore.compareAndSet(ss, ticket, confirming))
            return@withLock failWithCode("CONFIRM_PREPARE_CAS_FAILED", true)
        events.value = ConfirmingEvent
        val state = try {
            sessionRepository.confirm(confirming.ticketId, q, TicketSigning(confirming.idempotencyKey, confirming.phase))
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            // The ticket is CONFIRMING with a valid id here, so this moves it back to PENDING
            // before rejecting.
            markPendingIfUnknown(ss, confirming)
            return@withLock rejectWithCode("CONFIRM_NETWORK_FAILED")
        }
        if (!compareAndSetVersion(expectedVersion, ss))
            return@withLock failAndInvalidate("IDENTITY_CHANGED_DURING_CONFIRM")
        // From here on, confirming rather than ticket is the expected stored value.
        handleTicketState(ss, confirming, state)
    }

    // ── Guest reward ──

    suspend fun issueGuestReward(key: String): RewardSessionResult = lock.withLock {
        // Guest grants need exactly the LOGGED_OUT session; an account session is refused without
        // invalidation.
        val ss = userTokenStore.readSession()
        if (ss != Request2.LOGGED_OUT)
            return@withLock failWithCode("GUEST_REWARD_REQUIRES_LOGGED_OUT_IDENTITY", false)
        val expectedVersion = counter.get()
        val config = when (val configResult = configSource.loadConfig()) {
            is ConfigReadState -> configResult.config
            is ConfigUnavailable -> return@withLock failWithCode(configResult.code, true)
        }
        // The grant gets the current epoch seconds, one more than the current counter value, and
        // the caller's key.
        val grant = guestRewardSource.applyReward(
            config,
            System.currentTimeMillis() / 1000L,
            counter.get() + 1L,
            key,
        )
        // The grant only counts if no invalidation happened and the user is still logged out.
        if (counter.get() != expectedVersion || userTokenStore.readSession() != Request2.LOGGED_OUT)
            // The grant has already run by this point, and this result is returned instead of
            // publishing its state.
            return@withLock failAndInvalidate("IDENTITY_CHANGED_DURING_GUEST_REWARD")
        // Granted and Unchanged both publish the returned state and differ only in the
        // rewardGranted flag.
        when (grant) {
            is GuestRewardGranted -> publishGuestState(grant.state, true)
            is GuestRewardUnchanged -> publishGuestState(grant.state, false)
            is GuestRewardRetryableError -> failWithCode(grant.code, true)
            is GuestRewardError -> failWithCode(grant.code, false)
        }
    }

    // ── Ticket creation and reward application ──

    suspend fun createRemoteTicket(
        ss: Request2,
        pt: PendingReadingRewardTicket,
        expectedVersion: Long,
    ): RewardSessionResult {
        val created = try {
            // The idempotency key serves as both the create key and the signing key.
            sessionRepository.create(pt.idempotencyKey, TicketSigning(pt.idempotencyKey, pt.phase))
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            return rejectWithCode("CREATE_NETWORK_FAILED")
        }
        if (!compareAndSetVersion(expectedVersion, ss))
            return failAndInvalidate("IDENTITY_CHANGED_DURING_CREATE")
        return when (created) {
            is CreatedTicket -> {
                // A created ticket takes the server id and expiry and moves to PENDING, after
                // which confirmReward accepts it.
                val updated = pt.copy(
                    ticketId = created.ticket,
                    phase = ReadingRewardPhase.PENDING,
                    status = ReadingRewardTicketStatus.PENDING,
                    expiresAtEpochSeconds = created.expiresAtEpochSeconds,
                    updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
                )
                if (!pendingStore.compareAndSet(ss, pt, updated))
                    failWithCode("CREATE_RESULT_CAS_FAILED", true)
                else { events.value = CreatedEvent(updated.expiresAtEpochSeconds); CreatedResult(updated.expiresAtEpochSeconds) }
            }
            is ReadyTicket -> applyConfirmedReward(ss, pt, created)
            is PendingTicket -> {
                // The server reports a pending ticket this device has no id for; marking it
                // SERVER_PENDING_UNKNOWN sends later resumes through retryStaleTicket.
                val updated = pt.copy(
                    phase = ReadingRewardPhase.SERVER_PENDING_UNKNOWN,
                    updatedAtEpochSeconds = System.currentTimeMillis() / 1000L,
                )
                if (!pendingStore.compareAndSet(ss, pt, updated))
                    failWithCode("PENDING_EXISTS_CAS_FAILED", true)
                else rejectWithCode(created.reason)
            }
            is TerminalTicket -> {
                if (!pendingStore.compareAndSet(ss, pt, null))
                    failWithCode("CREATE_TERMINAL_CLEAR_CAS_FAILED", true)
                else emitAborted(created.code)
            }
            is DeniedTicket -> {
                // Here every denial clears the ticket, unlike handleTicketState, which checks
                // RECOVERABLE_TICKET_CODES.
                if (!pendingStore.compareAndSet(ss, pt, null))
                    failWithCode("CREATE_DENIED_CLEAR_CAS_FAILED", true)
                else emitAborted(created.reason)
            }
            is RejectedTicket -> rejectWithCode(created.code)
            is FailedTicket -> failAndInvalidate(created.code)
        }
    }

    /**
     * Applies the confirmed state to the sink first and clears the stored ticket second, reverting
     * the sink when the clear fails or the session changes before the final check.
     */
    suspend fun applyConfirmedReward(
        ss: Request2,
        pt: PendingReadingRewardTicket,
        ready: ReadyTicket,
    ): RewardSessionResult {
        val applied = try {
            confirmedStateSink.apply(ss, ready.state)
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            return failWithCode("CONFIRMED_STATE_APPLY_FAILED", true)
        }
        // A false return from apply is treated as an identity change.
        if (!applied) return failAndInvalidate("CONFIRMED_IDENTITY_CHANGED")
        if (!pendingStore.compareAndSet(ss, pt, null)) {
            confirmedStateSink.revert(ss)
            // After the revert, re-reading the session decides between an identity invalidation
            // and a retained failure.
            if (userTokenStore.readSession() != ss)
                return failAndInvalidate("CONFIRMED_IDENTITY_CHANGED_BEFORE_CLEAR")
            return failWithCode("CONFIRMED_CLEAR_CAS_FAILED", true)
        }
        // If the session changed after the clear, the state is reverted, but the ticket stays
        // cleared.
        if (userTokenStore.readSession() != ss) {
            confirmedStateSink.revert(ss)
            return failAndInvalidate("CONFIRMED_IDENTITY_CHANGED_AFTER_CLEAR")
        }
        events.value = GuestStateEvent(ready.state)
        return ConfirmedResult(ready.state)
    }

    suspend fun publishGuestState(
        state: GuestState,
        rewardGranted: Boolean,
    ): RewardSessionResult {
        // As in applyConfirmedReward, an exception is a retained failure and a false return is
        // treated as an identity change.
        val published = try {
            confirmedGuestStateSink.publish(state)
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            return failWithCode("GUEST_STATE_PUBLISH_FAILED", true)
        }
        if (!published) return failAndInvalidate("IDENTITY_CHANGED_BEFORE_GUEST_STATE_PUBLISH")
        events.value = GuestStateEvent(state)
        return GuestAppliedResult(state, rewardGranted)
    }

    companion object {
        // Denial codes after which the local ticket can never succeed and is dropped.
        val RECOVERABLE_TICKET_CODES = setOf(
            "TICKET_INVALID", "TICKET_NOT_FOUND",
            "TICKET_STATE_INVALID", "VERIFICATION_REQUEST_INVALID",
        )

        /**
         * Keeps only upper-case letters, digits and underscores, capped at 96 characters, so "
         * quota-hit " becomes "QUOTA_HIT". Only an input that is empty after trimming falls back
         * to the default, because every other character becomes an underscore.
         */
        fun sanitizeCode(code: String): String =
            code.trim().uppercase()
                .replace(Regex("[^A-Z0-9_]"), "_")
                .take(96)
                .ifBlank { "READING_REWARD_SESSION_UNAVAILABLE" }
    }
}
