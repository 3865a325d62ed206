/*
 * Client for the create, query and confirm reward calls, turning each raw response into an
 * AccessState. Each call first checks its input format locally and sends nothing if the check
 * fails. After the request, it reads the signing phase and the clock, then returns any parse error
 * before looking at the payload. A code 1 success reason is checked field by field against the
 * expected pending or confirmed shape. Other responses go through the shared errorResult mapping,
 * then a method-specific pending case, then fallbackError with that method's reason set.
 */
package app.core

class ReadingRewardClient(
    apiClient: ApiClient,
    private val observedAtEpochSeconds: EpochClock
) : TicketService {
    /**
     * create and confirm call requestWithOptions on api.apiClient directly, while query goes
     * through api.query.
     */
    private val api = RewardApi(apiClient)

    suspend fun create(
        idempotencyKey: String,
        idempotencyDurabilityToken: TicketSigning
    ): AccessState {
        if (!PendingReadingRewardTicket.clientKeyPattern.matches(idempotencyKey)) {
            return ResultError("IDEMPOTENCY_KEY_INVALID")
        }

        val raw = api.apiClient.requestWithOptions(
            path = "reward/reading_create",
            params = mapOf("client_idempotency_key" to idempotencyKey),
            signing = idempotencyDurabilityToken
        )
        // Phase and clock are read after the response arrives and passed to readingState and
        // confirmedResult as the observation time.
        val observedAt = idempotencyDurabilityToken.phase
        val now = observedAtEpochSeconds()

        // Parse errors win over every payload check.
        RequestState.parseError(raw)?.let { return it }
        val code = raw.resultCode
        val payload = raw.payload as? JsonObject ?: return ResultError("CREATE_RESPONSE_OBJECT_MISSING")
        // Every later branch compares this reason, so an unusable reason ends the call here.
        val reason = RequestState.textOrNull(RequestState.stringField(payload, "reason"))
            ?: return ResultError("CREATE_REASON_INVALID")
        when {
            // A fresh creation and an idempotent replay take the same path, but the replay flag
            // must agree with the reason.
            code == 1 && (reason == "CREATED" || reason == "IDEMPOTENT_REPLAY") -> {
                val ticket = RequestState.stringField(payload, "ticket")
                val status = RequestState.ticketStatus(payload)
                val placement = RequestState.stringField(payload, "placement_key")
                val expiresAt = RequestState.longField(payload, "ticket_expires_at")
                    ?: return ResultError("CREATE_EXPIRY_MISSING")
                val confirmed = RequestState.booleanField(payload, "confirmed")
                    ?: return ResultError("CREATE_CONFIRMED_FLAG_MISSING")
                val replay = RequestState.booleanField(payload, "idempotent_replay")
                    ?: return ResultError("CREATE_REPLAY_FLAG_MISSING")
                val state = RequestState.readingState(payload, observedAt, now)
                    ?: return ResultError("CREATE_READING_STATE_INVALID")
                // The ticket must expire after the session and at most 3600 seconds later. For
                // example, if the session expires at 1000, the ticket expiry must lie in
                // 1001..4600; 1000 or 4601 is rejected.
                if (!PendingReadingRewardTicket.ticketPattern.matches(ticket) ||
                    status != TicketStatus.PENDING ||
                    placement != "reading_reward" ||
                    confirmed ||
                    replay != (reason == "IDEMPOTENT_REPLAY") ||
                    expiresAt <= state.session.expiresAtEpochSeconds ||
                    expiresAt > state.session.expiresAtEpochSeconds + 60L * 60L
                ) {
                    return ResultError("CREATE_FIELDS_INCONSISTENT")
                }
                return ReadingRewardCreated(ticket, expiresAt, state, replay)
            }
            // Creating against an already confirmed ticket returns the confirmed result, not a new
            // ticket.
            code == 1 && reason == "ALREADY_CONFIRMED" -> {
                return RequestState.confirmedResult(payload, reason, observedAt, now)
            }
        }
        // Reached only when no success branch matched; create and confirm pass
        // expectedTicketStatus 0, query passes 1.
        RequestState.errorResult(payload, reason, code, expectedTicketStatus = 0)?.let { return it }
        // No expiry is read from the payload here, so the session is reported with
        // expiresAtEpochSeconds 0.
        if (code == 0 && reason == "PENDING_TICKET_EXISTS") {
            return PendingSession(reason, expiresAtEpochSeconds = 0L)
        }
        // Whatever is left is mapped against the create reason set.
        return RequestState.fallbackError(code, reason, RequestState.createReasons)
    }

    override suspend fun query(ticket: String, signing: TicketSigning): AccessState {
        // A malformed ticket is rejected before any request is sent.
        if (!PendingReadingRewardTicket.ticketPattern.matches(ticket)) {
            return ResultError("TICKET_INVALID")
        }
        val raw = api.query(ticket, signing)
        val observedAt = signing.phase
        val now = observedAtEpochSeconds()

        RequestState.parseError(raw)?.let { return it }
        val code = raw.resultCode
        val payload = raw.payload as? JsonObject ?: return ResultError("QUERY_RESPONSE_OBJECT_MISSING")
        val reason = RequestState.textOrNull(RequestState.stringField(payload, "reason"))
            ?: return ResultError("QUERY_REASON_INVALID")
        val status = RequestState.ticketStatus(payload)
        when {
            code == 1 && reason == "QUERY_OK" && status == TicketStatus.PENDING -> {
                val placement = RequestState.stringField(payload, "placement_key")
                val confirmed = RequestState.booleanField(payload, "confirmed")
                // confirmed != false rejects both true and a missing flag.
                if (placement != "reading_reward" || confirmed != false) {
                    return ResultError("QUERY_PENDING_FIELDS_INCONSISTENT")
                }
                val expiresAt = RequestState.longField(payload, "ticket_expires_at")
                    ?: return ResultError("QUERY_PENDING_EXPIRY_MISSING")
                val state = RequestState.readingState(payload, observedAt, now)
                    ?: return ResultError("QUERY_PENDING_READING_STATE_INVALID")
                // This is the same one-hour window that create enforces between the session and
                // the ticket expiry.
                if (expiresAt <= state.session.expiresAtEpochSeconds ||
                    expiresAt > state.session.expiresAtEpochSeconds + 60L * 60L
                ) {
                    return ResultError("QUERY_PENDING_EXPIRY_INVALID")
                }
                return PendingSession(reason, expiresAt)
            }
            // A confirmed ticket on query is built by the same confirmedResult used by create and
            // confirm.
            code == 1 && reason == "QUERY_OK" && status == TicketStatus.CONFIRMED -> {
                return RequestState.confirmedResult(payload, reason, observedAt, now)
            }
        }
        RequestState.errorResult(payload, reason, code, expectedTicketStatus = 1)?.let { return it }
        return RequestState.fallbackError(code, reason, RequestState.queryReasons)
    }

    suspend fun confirm(
        ticket: String,
        verification: ReadingRewardVerificationMaterial,
        idempotencyDurabilityToken: TicketSigning
    ): AccessState {
        if (!PendingReadingRewardTicket.ticketPattern.matches(ticket)) {
            return ResultError("TICKET_INVALID")
        }
        // Oversized verification material is rejected before the request is built.
        if (!verification.isWithinSizeLimit) {
            return ResultError("VERIFICATION_REQUEST_INVALID")
        }
        val raw = api.apiClient.requestWithOptions(
            path = "reward/reading_confirm",
            params = buildMap {
                put("ticket", ticket)
                // Blank verification values are left out of the request
                verification.verificationToken.takeIf { it.isNotBlank() }?.let { put("verification_token", it) }
                verification.verificationPayload.takeIf { it.isNotBlank() }?.let { put("verification_payload", it) }
            },
            signing = idempotencyDurabilityToken
        )
        val observedAt = idempotencyDurabilityToken.phase
        val now = observedAtEpochSeconds()

        RequestState.parseError(raw)?.let { return it }
        val code = raw.resultCode
        val payload = raw.payload as? JsonObject ?: return ResultError("CONFIRM_RESPONSE_OBJECT_MISSING")
        val reason = RequestState.textOrNull(RequestState.stringField(payload, "reason"))
            ?: return ResultError("CONFIRM_REASON_INVALID")
        when {
            // First-time and repeated confirmation both yield the confirmed result.
            code == 1 && (reason == "CONFIRMED" || reason == "ALREADY_CONFIRMED") -> {
                return RequestState.confirmedResult(payload, reason, observedAt, now)
            }
        }
        RequestState.errorResult(payload, reason, code, expectedTicketStatus = 0)?.let { return it }
        // A code 0 reason from pendingConfirmReasons still describes a pending ticket. Its fields
        // are checked the same way as a pending query, including confirmed being exactly false.
        if (code == 0 && reason in RequestState.pendingConfirmReasons) {
            val status = RequestState.ticketStatus(payload)
            val placement = RequestState.stringField(payload, "placement_key")
            val confirmed = RequestState.booleanField(payload, "confirmed")
            if (status != TicketStatus.PENDING ||
                placement != "reading_reward" ||
                confirmed != false
            ) {
                return ResultError("CONFIRM_PENDING_FIELDS_INCONSISTENT")
            }
            val expiresAt = RequestState.longField(payload, "ticket_expires_at")
                ?: return ResultError("CONFIRM_PENDING_EXPIRY_MISSING")
            val state = RequestState.readingState(payload, observedAt, now)
                ?: return ResultError("CONFIRM_PENDING_READING_STATE_INVALID")
            // Same window as create and query: ticket expiry must be after the session expiry and
            // at most one hour past it.
            if (expiresAt <= state.session.expiresAtEpochSeconds ||
                expiresAt > state.session.expiresAtEpochSeconds + 60L * 60L
            ) {
                return ResultError("CONFIRM_PENDING_EXPIRY_INVALID")
            }
            return PendingSession(reason, expiresAt)
        }
        // Remaining responses are mapped against the confirm reason set.
        return RequestState.fallbackError(code, reason, RequestState.confirmReasons)
    }
}
