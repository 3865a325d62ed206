/*
 * Turns reward ticket API responses into DownloadTokenResult values and checks the download
 * entitlement state they carry. parseTicketResponse first lets parseSessionState handle code -1.
 * It then requires a JSON object body and a reason matching ticketCodeRegex, and picks a result
 * from the code, reason and ticket status. Combinations it does not match go to combinationError.
 * parseDownloadState is shared by the confirmed, pending, retryable and denied paths, and it
 * returns null unless every field is present and consistent. The JsonObject read helpers accept
 * values either as native primitives or as trimmed text.
 */
package app.core

object RewardResponseParser {
    /**
     * Reasons and session messages must be 2 to 80 uppercase letters, digits or underscores once
     * they have been uppercased.
     */
    val ticketCodeRegex = Regex("^[A-Z0-9_]{2,80}$")
    /**
     * A status in this set, paired with a reason from ticketErrorCodes, yields a RetryResponse
     * whatever the response code is.
     */
    val terminalTicketStatuses = setOf(TicketStatus.EXPIRED, TicketStatus.CANCELLED_DEVICE_REPLACED, TicketStatus.REJECTED)
    val ticketErrorCodes = setOf("TICKET_EXPIRED", "EXPIRED", "CANCELLED_DEVICE_REPLACED", "SESSION_REPLACED", "REJECTED", "VERIFICATION_REJECTED", "VERIFICATION_PROOF_REUSED")
    /**
     * With code 0 these reasons give a ProblemResponse that keeps any parsed state, instead of a
     * denial.
     */
    val retryableCodes = setOf("VERIFICATION_UNAVAILABLE", "VERIFIER_NOT_CONFIGURED", "PENDING_TICKET_EXISTS")
    /**
     * Reasons that combinationError accepts for a denial; the set also includes both sets above.
     */
    val knownCodes = setOf(
        "SCHEMA_NOT_READY", "COMIC_NOT_FOUND", "COMIC_ID_INVALID", "IDEMPOTENCY_KEY_INVALID",
        "VIP_ACTIVE", "DOWNLOAD_REWARD_DISABLED", "SECOND_REWARD_COOLDOWN", "TICKET_INVALID",
        "TICKET_NOT_FOUND", "VERIFICATION_REQUEST_INVALID", "VERIFICATION_UNAVAILABLE",
        "VERIFIER_NOT_CONFIGURED", "DOWNLOAD_REWARD_SESSION_UNAVAILABLE", "ENTITLEMENT_STATE_INVALID",
        "TICKET_INTEGRITY_FAILED",
    ) + ticketErrorCodes + retryableCodes

    // Reads the download reward state and returns it only if all fields are present and mutually consistent.
    fun parseDownloadState(json: JsonObject): DownloadEntitlement? {
        // Every field up to server_now is required, so one missing or unparsable value rejects the
        // whole state.
        if (json.readString("placement_key") != "download_reward") return null
        val comicId = json.readLong("comic_id") ?: return null
        val required = json.readInt("required_count") ?: return null
        val completed = json.readInt("completed_count") ?: return null
        val remaining = json.readInt("remaining_count") ?: return null
        val unlocked = json.readBoolean("entitlement_unlocked") ?: return null
        val unlockedAt = json.readLong("unlocked_at") ?: return null
        val unlockedUntil = json.readLong("unlocked_until") ?: return null
        val entitlementValidSeconds = json.readInt("entitlement_valid_seconds") ?: return null
        val entitlementRemainingSeconds = json.readInt("entitlement_remaining_seconds") ?: return null
        val version = json.readLong("state_version") ?: return null
        val vip = json.readBoolean("vip_active") ?: return null
        val downloadAllowed = json.readBoolean("download_allowed") ?: return null
        val canRequestAd = json.readBoolean("can_request_ad") ?: return null
        val nextRequestAt = json.readLong("next_request_at") ?: return null
        val cooldown = json.readInt("cooldown_remaining_seconds") ?: return null
        val serverNow = json.readLong("server_now") ?: return null
        // readString never returns null, so absent policy or scope values are caught by the
        // equality checks below rather than here.
        val resetPolicy = json.readString("reset_policy")
        val scope = json.readString("scope")
        // Only these two fields have defaults when absent: 15 seconds and config version 1.
        val secondAdCooldownSeconds = json.readInt("second_ad_cooldown_seconds") ?: 15
        val config = json.readInt("config_version") ?: 1
        val item = DownloadEntitlement(
            comicId, required, completed, remaining, unlocked, unlockedAt, unlockedUntil,
            entitlementValidSeconds, entitlementRemainingSeconds, version, vip, downloadAllowed,
            canRequestAd, nextRequestAt, cooldown, serverNow, resetPolicy, scope,
            secondAdCooldownSeconds, config,
        )
        // Remaining must equal required minus completed, unlocked must hold exactly when all
        // required ads are completed, and download must be allowed exactly for VIP or unlocked.
        // For example, required 3 and completed 1 need remaining 2, unlocked false, and
        // download_allowed equal to vip_active. A 43200-second window must carry AFTER_12_HOURS,
        // and any other window from 60 seconds to 30 days must carry AFTER_CONFIGURED_WINDOW.
        if (
            comicId <= 0L || required !in 1..10 || completed !in 0..required ||
            remaining != required - completed || unlocked != (completed == required) ||
            downloadAllowed != (vip || unlocked) || version < 0L || config < 1 || serverNow <= 0L ||
            resetPolicy != (if (entitlementValidSeconds == 12 * 60 * 60) "AFTER_12_HOURS" else "AFTER_CONFIGURED_WINDOW") ||
            scope != "ACCOUNT_COMIC" || entitlementValidSeconds !in 60..(30 * 24 * 60 * 60) ||
            secondAdCooldownSeconds !in 0..3_600
        ) return null
        // An unlocked window must end exactly validSeconds after it starts and must still be open.
        // For example, unlockedAt 1000, valid 43200 and serverNow 2000 need unlockedUntil 44200
        // and remaining 42200.
        if (unlocked) {
            if (unlockedAt <= 0L ||
                unlockedUntil != unlockedAt + entitlementValidSeconds ||
                unlockedUntil <= serverNow ||
                entitlementRemainingSeconds != (unlockedUntil - serverNow).coerceIn(0L, entitlementValidSeconds.toLong()).toInt()
            ) return null
        } else if (unlockedAt != 0L || unlockedUntil != 0L || entitlementRemainingSeconds != 0) {
            // A locked state must carry zero unlock timestamps and zero remaining seconds.
            return null
        }
        // Requesting an ad is consistent only with no VIP, no unlock and no running cooldown.
        if (canRequestAd && (vip || unlocked || cooldown != 0)) return null
        if (cooldown < 0 || cooldown > secondAdCooldownSeconds) return null
        // While partially completed, the cooldown must match the time until the next request.
        val notReadyAggregate = completed in 1..<required
        // With serverNow 1000, nextRequestAt 1010 and a 15-second limit, a partial state needs
        // cooldown 10. With zero or all ads completed, both nextRequestAt and cooldown must be
        // zero.
        return item.takeIf {
            if (notReadyAggregate) nextRequestAt > 0L && cooldown == (nextRequestAt - serverNow).coerceIn(0L, secondAdCooldownSeconds.toLong()).toInt()
            else nextRequestAt == 0L && cooldown == 0
        }
    }

    fun parseTicketResponse(response: ApiResponse, prefix: String): DownloadTokenResult {
        // Code -1 returns here, before the body is inspected.
        parseSessionState(response)?.let { return it }
        val json = response.body as? JsonObject ?: return RejectedResponse("${prefix}_RESPONSE_OBJECT_MISSING")
        val reason = parseReason(json) ?: return RejectedResponse("${prefix}_REASON_INVALID")
        // The nested download_state is tried first; the confirmed branch and combinationError fall
        // back to the top-level object.
        val state = (json["download_state"] as? JsonObject)?.let { parseDownloadState(it) }
        // A missing or unknown status name makes valueOf throw, and runCatching turns that into
        // null.
        val status = runCatching { TicketStatus.valueOf(json.readString("ticket_status")) }.getOrNull()
        return when {
            // Confirmation needs code 1 and a valid state, plus status CONFIRMED unless the reason
            // is ALREADY_UNLOCKED; replay is set for the two ALREADY_ reasons.
            response.code == 1 && reason in setOf("CONFIRMED", "ALREADY_CONFIRMED", "ALREADY_UNLOCKED") -> {
                val verified = state ?: parseDownloadState(json) ?: return RejectedResponse("${prefix}_STATE_INVALID")
                if (reason != "ALREADY_UNLOCKED" && status != TicketStatus.CONFIRMED) return RejectedResponse("${prefix}_STATUS_INCONSISTENT")
                ConfirmedResponse(verified, replay = reason != "CONFIRMED")
            }
            // A pending query with code 1 is reported as a problem, along with whatever state
            // parsed.
            response.code == 1 && reason == "QUERY_OK" && status == TicketStatus.PENDING -> ProblemResponse(reason, state)
            // status is non-null here because null is not in terminalTicketStatuses.
            status in terminalTicketStatuses && reason in ticketErrorCodes -> RetryResponse(status!!, reason)
            response.code == 0 && reason in retryableCodes -> ProblemResponse(reason, state)
            else -> combinationError(response.code, reason, json)
        }
    }

    /**
     * Lowercase reasons pass because they are uppercased before matching.
     */
    fun parseReason(json: JsonObject): String? = json.readString("reason").uppercase().takeIf { it.matches(ticketCodeRegex) }

    fun parseSessionState(response: ApiResponse): NetworkErrorResponse? {
        if (response.code != -1) return null
        // The reason comes from the body, then from the trimmed message, then defaults to
        // SESSION_INVALID, so a code -1 response always yields a NetworkErrorResponse.
        val reason = (response.body as? JsonObject)?.let(::parseReason)
            ?: response.message.trim().uppercase().takeIf { it.matches(ticketCodeRegex) }
            ?: "SESSION_INVALID"
        return NetworkErrorResponse(reason)
    }

    /**
     * Missing keys and non-primitive values read as an empty string, never as null.
     */
    fun JsonObject.readString(key: String) = (this[key] as? JsonPrimitive)?.asString.orEmpty().trim()
    // Accepts native booleans as well as "1"/"0" and "true"/"false" text.
    fun JsonObject.readBoolean(key: String) = (this[key] as? JsonPrimitive)?.let { it.asBooleanOrNull ?: when (it.asString?.lowercase()) { "1", "true" -> true; "0", "false" -> false; else -> null } }
    /**
     * When the primitive gives no int, the trimmed text is parsed, so " 12 " reads as 12 and
     * anything else gives null.
     */
    fun JsonObject.readInt(key: String) = (this[key] as? JsonPrimitive)?.asIntOrNull ?: readString(key).toIntOrNull()
    fun JsonObject.readLong(key: String) = (this[key] as? JsonPrimitive)?.asLongOrNull ?: readString(key).toLongOrNull()

    /**
     * Only code 0 with a known reason becomes Denied2, carrying state from download_state or from
     * the top level when it validates, and otherwise a null state.
     */
    fun combinationError(code: Int, reason: String, json: JsonObject): DownloadTokenResult = if (code == 0 && reason in knownCodes) {
        Denied2(reason, (json["download_state"] as? JsonObject)?.let { parseDownloadState(it) } ?: parseDownloadState(json))
    } else {
        // Any other combination, such as code 1 with an unexpected reason, collapses to one
        // generic rejection code without the prefix.
        RejectedResponse("RESPONSE_COMBINATION_INVALID")
    }
}
