/*
 * Stores guest reading-reward progress under one preference key and records each reward event at
 * most once, using compare-and-set writes retried up to eight times. It also reads and replaces
 * pending download-reward entries bound to an account snapshot. The guest paths follow one cycle:
 * read the raw string, decode it with GuestStateCodec, normalize it for the current business date
 * through GuestStateFactory, then write it back only if the key still holds the exact string that
 * was read. buildRewardState turns the stored state into a RewardState whose daily window ends at
 * the next local midnight or at the config end, whichever is earlier. The download-pending paths
 * trust stored entries only while the session keys still match the expected account.
 */
package app.core

import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Nothing is cached in memory, so every call rereads preferenceStore and races with other writers
 * only through compareAndSet.
 */
class GuestRewardStore(private val preferenceStore: SettingsStore) {
    /**
     * Returns Completed when this call records the event, and Applied when the event's hash was
     * already recorded, so a replayed event id is answered without a second count. Every other
     * case ends in Rejected or Failure.
     */
    suspend fun applyReward(
        config: RewardConfig,
        nowEpoch: Long,
        sessionStartedAtEpochSeconds: Long,
        rewardEventId: String,
    ): RewardWriteOutcome {
        // A nowEpoch of zero or less is refused here, and checkedAdd below also returns null for
        // negative bases.
        if (!config.enabled || !config.isUsable() || config.endEpoch <= nowEpoch || nowEpoch <= 0L) {
            return RewardWriteOutcome.Rejected("READING_REWARD_CONFIG_UNAVAILABLE")
        }
        val eventIdBytes = rewardEventId.toByteArray(Charsets.UTF_8)
        // The limit counts UTF-8 bytes, not characters; for example, 3,000 three-byte characters
        // make 9,000 bytes and are refused.
        if (rewardEventId.isBlank() || eventIdBytes.size > 8_192) {
            return RewardWriteOutcome.Failure("GUEST_REWARD_EVENT_ID_INVALID")
        }
        // getOrElse is inline, so this return leaves applyReward itself when ZoneId.of throws.
        val zone = runCatching { ZoneId.of(config.businessTimezoneId) }.getOrElse {
            return RewardWriteOutcome.Failure("BUSINESS_TIMEZONE_INVALID")
        }
        // The date is taken in the configured zone; epoch 0 formats as 1970-01-01 in UTC but
        // 1969-12-31 in a zone behind UTC.
        val businessDate = DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochSecond(nowEpoch).atZone(zone))
        // Only this hex digest is stored for deduplication, never the raw event id.
        val eventHash = sha256Hex(eventIdBytes)
        repeat(8) {
            // Map.getValue throws if readAll leaves out the requested key, so this relies on
            // readAll returning an entry for every key it is asked for.
            val raw = preferenceStore.readAll(setOf("reading_reward_guest_state_v1")).getValue("reading_reward_guest_state_v1")
            // A blank string means no guest state yet and passes null to the factory, while a
            // decode result of null counts as corruption.
            val current = if (raw.isBlank()) null else GuestStateCodec.decode(raw) ?: return RewardWriteOutcome.Failure("GUEST_DATASTORE_CORRUPTED")
            if (current != null && !current.isValid()) return RewardWriteOutcome.Failure("GUEST_DATASTORE_FIELDS_INVALID")
            // A new random id is created on each attempt and handed to the factory.
            val state = GuestStateFactory.build(current, businessDate, config, nowEpoch, UUID.randomUUID().toString())
            val applied = state.appliedRewardHashes
            // This duplicate path does not write anything, so normalization done by the factory in
            // this attempt is not persisted here.
            if (state.appliedRewardHashes.contains(eventHash)) {
                val reward = buildRewardState(
                    state = state,
                    config = config,
                    nowEpoch = nowEpoch,
                    sessionStartedAtEpochSeconds = sessionStartedAtEpochSeconds,
                    zone = zone,
                ) ?: return RewardWriteOutcome.Rejected("GUEST_STATE_EXPIRED")
                return RewardWriteOutcome.Applied(reward)
            }
            // Placed after the duplicate check, so already recorded events still succeed once the
            // 4,096-hash cap is reached.
            if (state.appliedRewardHashes.size >= 4_096) {
                return RewardWriteOutcome.Rejected("GUEST_REWARD_DEDUPE_CAPACITY_EXHAUSTED")
            }
            if (state.dailyCount >= state.dailyTarget) {
                return RewardWriteOutcome.Rejected("GUEST_DAILY_TARGET_ALREADY_COMPLETE")
            }
            if (state.earliestAt > nowEpoch || state.updatedAt > nowEpoch) {
                return RewardWriteOutcome.Rejected("GUEST_REWARD_NOT_ELIGIBLE_YET")
            }
            if (state.stateVersion == Long.MAX_VALUE) {
                return RewardWriteOutcome.Failure("GUEST_STATE_VERSION_EXHAUSTED")
            }
            // Example: now 1000, delay 30 and stored earliestAt 900 give delayUntil 1030 and
            // nextEarliest 1030. A cooldown of 60 then gives 1090, and a stored updatedAt of 1000
            // yields nextUpdated 1090; maxOf keeps both deadlines from moving backwards.
            val delayUntil = nowEpoch.checkedAdd(config.delaySeconds)
                ?: return RewardWriteOutcome.Failure("GUEST_REWARD_DEADLINE_OVERFLOW")
            val nextEarliest = maxOf(state.earliestAt, delayUntil)
            val cooldownUntil = nextEarliest.checkedAdd(config.cooldownSeconds)
                ?: return RewardWriteOutcome.Failure("GUEST_REWARD_DEADLINE_OVERFLOW")
            val nextUpdated = maxOf(state.updatedAt, cooldownUntil)
            // Only the count, version, deadlines, issue time and hash set change; rewardSequence
            // and the session id carry over.
            val nextState = GuestState2(
                schemaVersion = 2,
                businessDate = state.businessDate,
                timezoneId = state.timezoneId,
                dailyTarget = state.dailyTarget,
                dailyCount = state.dailyCount + 1,
                earliestAt = nextEarliest,
                updatedAt = nextUpdated,
                stateVersion = state.stateVersion + 1,
                rewardSequence = state.rewardSequence,
                localRewardSessionId = state.localRewardSessionId,
                appliedRewardIssuedAt = nowEpoch,
                appliedRewardHashes = applied + eventHash,
            )
            // The expected value is the raw string read in this attempt, so a concurrent change
            // makes this false and the loop rereads.
            if (
                preferenceStore.compareAndSet(
                    expected = mapOf("reading_reward_guest_state_v1" to raw),
                    updates = mapOf("reading_reward_guest_state_v1" to GuestStateCodec.encode(nextState)),
                    removals = emptySet(),
                )
            ) {
                val reward = buildRewardState(
                    state = nextState,
                    config = config,
                    nowEpoch = nowEpoch,
                    sessionStartedAtEpochSeconds = sessionStartedAtEpochSeconds,
                    zone = zone,
                ) ?: return RewardWriteOutcome.Rejected("GUEST_STATE_EXPIRED")
                return RewardWriteOutcome.Completed(reward)
            }
        }
        // Reached only after eight attempts whose compare-and-set all lost.
        return RewardWriteOutcome.Rejected("GUEST_DATASTORE_CAS_RETRY_EXHAUSTED")
    }

    /**
     * Returns Stale when the stored session keys no longer match the expected account, and
     * ProtectedFallback when the pending data cannot be trusted.
     */
    suspend fun loadDownloadPendingAccount(expectedAccount: AccountSnapshot): AccountReadResult {
        val keys = SessionStore.SESSION_KEYS + "download_reward_account_pending_v1"
        val snapshot = preferenceStore.readAll(keys)
        val current = AdSlotFactory.snapshotOf(expectedAccount, allowGuest = true)
        // A key absent from the snapshot compares as the empty string.
        if (current.any { (key, value) -> snapshot[key].orEmpty() != value }) return AccountReadResult.Stale()
        val raw = snapshot["download_reward_account_pending_v1"].orEmpty()
        if (raw.isEmpty()) return AccountReadResult.Value(emptyMap())
        // runCatching turns JSON parse errors and non-object roots into the same corruption result
        // as a null parse.
        val decoded = runCatching { parseRewardEntries(raw) }.getOrNull()
            ?: return AccountReadResult.ProtectedFallback("DOWNLOAD_PENDING_DATASTORE_CORRUPTED")
        // Allows at most 50 entries; each map key must equal its entry's chapterId, and each
        // entry's identity must match the account.
        if (
            decoded.size > 50 ||
            decoded.any { (chapterId, entry) ->
                chapterId != entry.chapterId ||
                    !entry.isWellFormed() ||
                    entry.identityVersion != expectedAccount.identityVersion ||
                    entry.identityFingerprint != expectedAccount.identityFingerprint
            }
        ) {
            return AccountReadResult.ProtectedFallback("DOWNLOAD_PENDING_FIELDS_INVALID")
        }
        return AccountReadResult.Value(decoded)
    }

    /**
     * Unlike applyReward, this path does not check config.enabled and passes the flag through
     * unchanged. Reading may also write the normalized state back.
     */
    suspend fun loadGuestReward(
        config: RewardConfig,
        nowEpoch: Long,
        sessionStartedAtEpochSeconds: Long,
    ): RewardReadResult {
        if (!config.isUsable() || config.endEpoch <= nowEpoch) {
            return RewardReadResult.Unavailable("READING_REWARD_CONFIG_UNAVAILABLE")
        }
        val zone = runCatching { ZoneId.of(config.businessTimezoneId) }.getOrElse {
            return RewardReadResult.ErrorState("BUSINESS_TIMEZONE_INVALID")
        }
        val businessDate = DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochSecond(nowEpoch).atZone(zone))
        val updated = updateGuestState(
            config = config,
            businessDate = businessDate,
            nowEpoch = nowEpoch,
        ) ?: return RewardReadResult.Unavailable("GUEST_DATASTORE_CAS_RETRY_EXHAUSTED")
        if (updated is GuestUpdateResult.Failure) return RewardReadResult.ErrorState(updated.message)
        val state = (updated as GuestUpdateResult.Success).state
        val reward = buildRewardState(
            state = state,
            config = config,
            nowEpoch = nowEpoch,
            sessionStartedAtEpochSeconds = sessionStartedAtEpochSeconds,
            zone = zone,
        ) ?: return RewardReadResult.Expired("GUEST_STATE_EXPIRED")
        return RewardReadResult.Value(reward)
    }

    /**
     * entries must encode to exactly the string now stored, because it becomes the expected value.
     * staleEntries becomes the new pending value, and AccountKeys.KEYS are removed in the same
     * compare-and-set.
     */
    suspend fun updateAccountPending(
        account: AccountSnapshot,
        entries: Map<Long, DownloadRewardEntry>,
        staleEntries: Map<Long, DownloadRewardEntry>,
    ): Boolean {
        // staleEntries is capped at the same 50 that loadDownloadPendingAccount accepts.
        if (!account.isValid() || staleEntries.size > 50) return false
        if ((entries.values + staleEntries.values).any { entry ->
                !entry.isWellFormed() ||
                    entry.identityVersion != account.identityVersion ||
                    entry.identityFingerprint != account.identityFingerprint
            }
        ) return false
        // An empty map expects the empty string, which loadDownloadPendingAccount reads as no
        // entries.
        val raw = if (entries.isEmpty()) "" else SessionJson.encodeDownloadRewardEntries(entries)
        val updates = if (staleEntries.isEmpty()) {
            emptyMap()
        } else {
            mapOf("download_reward_account_pending_v1" to SessionJson.encodeDownloadRewardEntries(staleEntries))
        }
        return preferenceStore.compareAndSet(
            expected = AdSlotFactory.snapshotOf(account, allowGuest = true) + ("download_reward_account_pending_v1" to raw),
            updates = updates,
            removals = AccountKeys.KEYS,
        )
    }

    /**
     * Returns null when all eight attempts lose the race; decode or validation problems come back
     * as Failure without retrying.
     */
    private suspend fun updateGuestState(
        config: RewardConfig,
        businessDate: String,
        nowEpoch: Long,
    ): GuestUpdateResult? {
        repeat(8) {
            val raw = preferenceStore.readAll(setOf("reading_reward_guest_state_v1")).getValue("reading_reward_guest_state_v1")
            val current = if (raw.isBlank()) null else GuestStateCodec.decode(raw) ?: return GuestUpdateResult.Failure("GUEST_DATASTORE_CORRUPTED")
            if (current != null && !current.isValid()) return GuestUpdateResult.Failure("GUEST_DATASTORE_FIELDS_INVALID")
            val next = GuestStateFactory.build(current, businessDate, config, nowEpoch, UUID.randomUUID().toString())
            val encoded = GuestStateCodec.encode(next)
            // If normalization leaves the encoding unchanged, nothing is written.
            if (encoded == raw) return GuestUpdateResult.Success(next)
            if (
                preferenceStore.compareAndSet(
                    expected = mapOf("reading_reward_guest_state_v1" to raw),
                    updates = mapOf("reading_reward_guest_state_v1" to encoded),
                    removals = emptySet(),
                )
            ) {
                return GuestUpdateResult.Success(next)
            }
        }
        return null
    }

    private companion object {
        fun buildRewardState(
            state: GuestState2,
            config: RewardConfig,
            nowEpoch: Long,
            sessionStartedAtEpochSeconds: Long,
            zone: ZoneId,
        ): RewardState? {
            // Example in UTC: now 43200 (noon, 1970-01-01) gives nextBusinessDay 86400. If
            // config.endEpoch is 50000, dailyUntil becomes 50000.
            val nextBusinessDay = Instant.ofEpochSecond(nowEpoch)
                .atZone(zone)
                .toLocalDate()
                .plusDays(1)
                .atStartOfDay(zone)
                .toEpochSecond()
            val dailyUntil = minOf(nextBusinessDay, config.endEpoch)
            if (dailyUntil <= nowEpoch) return null
            return RewardState(
                session = SessionIdentity(
                    sessionKind = SessionKind.GUEST,
                    sessionId = sha256Hex(state.localRewardSessionId.toByteArray(Charsets.UTF_8)).take(16),
                    issuedAt = sessionStartedAtEpochSeconds,
                ),
                subject = SubjectIdentity(SubjectKind.GUEST, state.stateVersion),
                visibility = VisibilityState(VisibilityKind.INACTIVE, 0L, nowEpoch),
                daily = DailyProgress(
                    bindingVersion = state.stateVersion,
                    recordVersion = state.rewardSequence,
                    target = state.dailyTarget,
                    count = state.dailyCount,
                    businessDate = state.businessDate,
                    timezoneId = state.timezoneId,
                ),
                window = RewardDecisionWindow(
                    serverNow = nowEpoch,
                    observationStartedAt = nowEpoch,
                    earliestAt = state.earliestAt,
                    updatedAt = state.updatedAt,
                    nextAt = state.appliedRewardIssuedAt,
                    dailyRewardUntil = dailyUntil,
                ),
                rules = config.rules,
                enabled = config.enabled,
            )
        }

        /**
         * Produces 64 lowercase hex characters, two per digest byte.
         */
        fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256")
            .digest(bytes)
            .joinToString("") { byte -> "%02x".format(byte) }

        /**
         * Returns null for negative operands or when the sum would pass Long.MAX_VALUE; for
         * example, Long.MAX_VALUE - 5 plus 10 gives null.
         */
        fun Long.checkedAdd(delta: Long): Long? {
            if (this < 0L || delta < 0L || this > Long.MAX_VALUE - delta) return null
            return this + delta
        }

        /**
         * The root must have exactly the keys schemaVersion and entries and version 1. Any
         * unparsable entry or repeated chapterId makes the whole result null, and the return
         * inside map leaves the function because map is inline.
         */
        fun parseRewardEntries(raw: String): Map<Long, DownloadRewardEntry>? {
            val root = SessionJson.parser.parseToJsonElement(raw).jsonObject
            if (root.keys != setOf("schemaVersion", "entries")) return null
            val version = SessionJson.longField(root, "schemaVersion") ?: return null
            if (version != 1L) return null
            val values = root["entries"] as? JsonArray ?: return null
            val decoded = values.map { value -> SessionJson.parseDownloadRewardEntry(value.jsonObject) ?: return null }
            return if (decoded.map { entry -> entry.chapterId }.distinct().size == decoded.size) decoded.associateBy { entry -> entry.chapterId } else null
        }
    }
}
