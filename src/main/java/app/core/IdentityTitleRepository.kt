/*
 * Talks to a community service for the signed-in account. It lists the titles the account may
 * wear, wears one, and builds short-lived badge identities for batches of user ids. Each
 * account-bound call goes through request, which checks the passed session with releaseAccount
 * before and after the network call. It turns any code other than 1 into a CommunityException with
 * a message the user can read. A confirmed wear sends Unit to the signal object built in the
 * constructor, whose flow titles exposes. All time checks use the clock in third, in epoch
 * seconds.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.View
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

/**
 * Shared holder whose six slots are filled differently by each constructor; every member
 * reads the slots in the layout of the constructor it belongs to.
 */
class IdentityTitleRepository {
    /**
     * Every slot is typed Any?, so each reader casts. A slot holding the wrong type fails with
     * ClassCastException when it is used, not when it is built.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    @JvmField
    val fourth: Any?

    @JvmField
    val fifth: Any?

    @JvmField
    val sixth: Any?

    /** Tells when the worn title changed. */
    val titles: SharedFlow<Unit> get() = (sixth as CoroutineContextHolder).flow

    /**
     * Slot layout for this constructor: first is the remote, second the accounts, third the clock,
     * fourth the accounts' sessions, fifth the signal object and sixth its flow wrapper.
     */
    constructor(remote: CommunityRemote, accounts: AccountRepository) {
        // Current time in epoch seconds, compared with the server's *_epoch_seconds fields.
        val clock: () -> Long = { System.currentTimeMillis() / 1000L }
        first = remote
        second = accounts
        third = clock
        fourth = accounts.sessions
        // The same object is stored in fifth, where fetchWearTitle sends to it, and wrapped in
        // sixth, where titles reads its flow.
        val changes = Signals.create(1, 5, null)
        fifth = changes
        sixth = CoroutineContextHolder(changes)
    }

    /**
     * Returns the titles that pass isValidAt at the current clock, and keeps the selection only if
     * it names one of them. Any shape violation fails the whole call with
     * IllegalArgumentException.
     */
    suspend fun loadTitles(x: RuntimeVerificationEvent): IdentityTitle {
        val body: JsonValue = request("titles", emptyMap<Any, Any>(), x).body
        val now: Long = (third as () -> Long)()
        val root: JsonMap = body.getObjectFields(setOf(
            "status",
            "selection",
            "titles",
        ))
        require(root.getStringField("status") == "current") { "Failed requirement." }
        val selection: TitleIdentity = root.get("selection").parseTitleIdentity()
        var selectedTitleId: String? = selection.titleId
        val titleArray: JsonList = root.get("titles") as? JsonList
            ?: throw IllegalArgumentException("COMMUNITY_TITLE_RESPONSE_INVALID")
        // A response with more than 256 titles is rejected outright.
        require(titleArray.items.size <= 256) { "Failed requirement." }
        val titles: List<ApplicableLifecycle> = titleArray.map { value ->
            val title: JsonMap = value.getObjectFields(setOf(
                "title_id",
                "label",
                "palette",
                "expires_at_epoch_seconds",
            ))
            val titleId: String = title.getStringField("title_id")
            val label: String = title.getStringField("label")
            val paletteKey: String = title.getStringField("palette")
            require(TopicCard.isValidPalette(titleId, label, paletteKey)) { "Failed requirement." }
            ApplicableLifecycle(
                titleId,
                label,
                TopicCard.palettes.first { palette -> palette.key == paletteKey },
                title.getLong("expires_at_epoch_seconds"),
            )
        }
        // Duplicate title ids reject the whole response.
        require(titles.map { it.titleId }.distinct().size == titles.size) { "Failed requirement." }
        val active = titles.filter { card -> card.isValidAt(now) }
        // A non-empty selection must name a listed title, even an expired one, and is then cleared
        // if it is not active. Example: selection "a", with "a" expired and "b" active, passes
        // this check; active becomes [b] and the returned selection has an empty titleId.
        if (selection.titleId.isNotEmpty()) {
            require(titles.any { card -> card.titleId == selection.titleId }) { "Failed requirement." }
        }
        if (active.none { card -> card.titleId == selectedTitleId }) {
            selectedTitleId = null
        }
        return IdentityTitle(
            selection.copy(titleId = selectedTitleId.orEmpty()),
            active,
        )
    }

    /**
     * Returns the current session only when it is VALID at the clock; otherwise the caller is told
     * to log in.
     */
    suspend fun requireAccount(): RuntimeVerificationEvent {
        val session: RuntimeVerificationEvent = (second as AccountRepository).currentSession()
        if (session.validity((third as () -> Long)()) != TokenStatus.VALID) {
            throw CommunityException(requiresLogin = true, message = "请使用普通账号登录后查看称号")
        }
        return session
    }

    suspend fun request(path: String, params: Map<*, *>, x: RuntimeVerificationEvent): ApiResponse {
        // Checks before and after the IO call, so a response is never returned for a session that
        // was replaced or expired while waiting.
        releaseAccount(x)
        val api = (first as CommunityRemote).api
        val response: ApiResponse = withContext(Dispatchers.IO) {
            api.sendAsync(path, params, x)
        }
        releaseAccount(x)
        val code: Int = response.code
        // Code 1 means success and -1 means the login is gone. error_code is read only when the
        // body is a map holding a scalar; otherwise it is null and the generic message is used.
        if (code != 1) {
            val fields = response.body as? JsonMap
            val errorNode: JsonValue? = fields?.get("error_code")
            val errorCode: String? = (errorNode as? JsonScalar)?.text
            val message: String = if (code != -1) {
                when (errorCode) {
                    "COMMUNITY_ADMIN_RESULT_UNKNOWN" -> "结果尚未确认，请重试原操作"
                    "COMMUNITY_TITLE_REVISION_CONFLICT" -> "称号选择已变化，请刷新后重试"
                    "COMMUNITY_TITLE_NOT_AVAILABLE" -> "这个称号已到期或被撤销，请刷新"
                    else -> "称号操作未完成，请稍后重试"
                }
            } else {
                "登录已失效，请重新登录"
            }
            // The two flags are whether the code is -1 and whether the server reported
            // COMMUNITY_ADMIN_RESULT_UNKNOWN.
            throw CommunityException(code == -1, errorCode == "COMMUNITY_ADMIN_RESULT_UNKNOWN", message)
        }
        return response
    }

    suspend fun fetchWearTitle(x: RuntimeVerificationEvent, xo: TitleIdentityDraft): TitleIdentity {
        // An IO failure during the call leaves unclear whether the wear was applied, so it is
        // reported as an unknown outcome. CommunityException thrown by request passes through
        // unchanged.
        val r: JsonValue = try {
            request("wear", xo.params(), x).body
        } catch (exception: IOException) {
            throw CommunityException(outcomeUnknown = true, message = "结果尚未确认，请重试原操作")
        }
        val result: TitleIdentity = try {
            r.parseSelectionResult()
        } catch (exception: IllegalArgumentException) {
            throw CommunityException(outcomeUnknown = true, message = "结果尚未确认，请重试原操作")
        }
        // The server must echo the requested title and a version exactly one above the draft's.
        // For example, draft version 4 needs result version 5; anything else is an unknown
        // outcome.
        if (result.titleId != xo.titleId || result.version != xo.version + 1L) {
            throw CommunityException(outcomeUnknown = true, message = "结果尚未确认，请重试原操作")
        }
        (fifth as TitleRecordSink).send(Unit)
        return result
    }

    suspend fun requestCommunityIdentities(set: Set<String>): Map<String, CommunityIdentity> {
        require(set.size <= 100) { "Failed requirement." }
        // Ids must be positive decimals with no leading zero that fit in a Long, and at most 100
        // may be requested.
        require(set.all { userId -> Regex("[1-9][0-9]*").matches(userId) && userId.toLongOrNull() != null }) {
            "Failed requirement."
        }
        // An empty set returns without any network call.
        if (set.isEmpty()) {
            return emptyMap<String, CommunityIdentity>()
        }
        val remote = first as CommunityRemote
        // Sorting gives the same set the same parameter string. The sort is by string, so "10"
        // comes before "9".
        val params = mapOf("user_ids" to set.sorted().joinToString(","))
        val api = remote.api
        val response: ApiResponse = withContext(Dispatchers.IO) {
            // The batch call is not tied to a session, so no account check runs around it.
            api.sendAsync("batch", params, null)
        }
        if (response.code != 1) {
            throw CommunityException()
        }
        val result: JsonValue = response.body
        val now: Long = (third as () -> Long)()
        val root: JsonMap = result.getObjectFields(setOf(
            "status",
            "identities",
        ))
        require(root.getStringField("status") == "current") { "Failed requirement." }
        val values: JsonList = root.get("identities") as? JsonList
            ?: throw IllegalArgumentException("COMMUNITY_TITLE_RESPONSE_INVALID")
        // The response may not hold more entries than ids requested.
        require(values.items.size <= set.size) { "Failed requirement." }
        val remoteById = LinkedHashMap<String, CommunityIdentity>()
        for (value in values.items) {
            val identityItem: JsonMap = value.getObjectFields(setOf(
                "app_user_id",
                "identity",
            ))
            val appUserId: Long = identityItem.getLong("app_user_id")
            require(appUserId > 0L) { "Failed requirement." }
            val userId: String = appUserId.toString()
            // A returned id that was not requested, or that appears twice, fails the whole batch.
            require(set.contains(userId) && !remoteById.containsKey(userId)) { "Failed requirement." }
            val identityFields = identityItem.get("identity") as? JsonMap
            val identity: CommunityIdentity = run parse@{
                // A missing or malformed identity turns only that user into EMPTY; it does not
                // fail the batch.
                if (identityFields == null) {
                    return@parse CommunityIdentity.EMPTY
                }
                if (now < 0L ||
                    identityFields.fields.keys != IdentityFields.IDENTITY_KEYS ||
                    IdentityFields.longOrNull(identityFields, "schema_version") != 1L
                ) {
                    return@parse CommunityIdentity.EMPTY
                }
                val validUntil: Long = IdentityFields.longOrNull(identityFields, "valid_until_epoch_seconds")
                    ?.takeIf { it > now }
                    ?: return@parse CommunityIdentity.EMPTY
                val administrator: Boolean = IdentityFields.booleanOrNull(identityFields, "administrator")
                    ?: return@parse CommunityIdentity.EMPTY
                val vip: Boolean = IdentityFields.booleanOrNull(identityFields, "vip")
                    ?: return@parse CommunityIdentity.EMPTY
                // The administrator badge, when present, always comes before vip.
                val systemBadges: List<Badge> = buildList {
                    if (administrator) {
                        add(Badge(BadgeKind.System, "administrator", "管理员", Palette.Administrator))
                    }
                    if (vip) {
                        add(Badge(BadgeKind.System, "vip", "VIP", Palette.Vip))
                    }
                }
                val wornFields = identityFields.get("worn_title") as? JsonMap
                // A worn title counts only when it is active, well-formed and not yet expired (0 means no expiry).
                val worn: Pair<Badge, Long>? = run worn@{
                    if (wornFields == null ||
                        wornFields.fields.keys != IdentityFields.WORN_TITLE_KEYS ||
                        IdentityFields.booleanOrNull(wornFields, "active") != true
                    ) {
                        return@worn null
                    }
                    val titleId: String = IdentityFields.stringOrNull(wornFields, "id") ?: return@worn null
                    val label: String = IdentityFields.stringOrNull(wornFields, "label") ?: return@worn null
                    val paletteKey: String = IdentityFields.stringOrNull(wornFields, "palette") ?: return@worn null
                    val expiresAt: Long = IdentityFields.longOrNull(wornFields, "expires_at_epoch_seconds")
                        ?: return@worn null
                    if (expiresAt < 0L ||
                        (expiresAt != 0L && expiresAt <= now) ||
                        !TopicCard.isValidPalette(titleId, label, paletteKey)
                    ) {
                        return@worn null
                    }
                    Badge(
                        BadgeKind.Honor,
                        titleId,
                        label,
                        TopicCard.palettes.first { palette -> palette.key == paletteKey },
                    ) to expiresAt
                }
                val wornBadge: Badge? = worn?.first
                // The palette follows the first system badge, so administrator wins over vip, and
                // Default is used when there is none.
                val palette: Palette = systemBadges.firstOrNull()?.palette ?: Palette.Default
                // Shown badges hold at most one system badge plus the worn title. With
                // administrator, vip and a worn title, shown is [administrator, worn] and all is
                // [administrator, vip, worn].
                val shownBadges = listOfNotNull(systemBadges.firstOrNull(), wornBadge)
                val allBadges = systemBadges + listOfNotNull(wornBadge)
                // A worn expiry of 0 falls back to validUntil. For example, validUntil 1100 with a
                // worn title expiring at 1050 gives 1050.
                val wornUntil: Long = worn?.second?.takeIf { it > 0L } ?: validUntil
                CommunityIdentity(palette, shownBadges, allBadges, minOf(validUntil, wornUntil))
            }
            val validUntil: Long = identity.validUntilEpochSeconds
            // Only identities valid for at most 180 more seconds are kept, and for no longer than 60 seconds from now.
            remoteById[userId] = if (now >= 0L && validUntil > now && validUntil - now <= 180L) {
                // With now 1000: validUntil 1150 is kept and capped to 1060; validUntil 1200 is
                // 200 ahead and becomes EMPTY.
                identity.copy(validUntilEpochSeconds = minOf(validUntil, 60L + now))
            } else {
                CommunityIdentity.EMPTY
            }
        }
        // Every requested id gets an entry, and ids absent from the response map to EMPTY.
        return set.associateWith { userId -> remoteById[userId] ?: CommunityIdentity.EMPTY }
    }

    /**
     * A session switch throws CancellationException, which coroutines treat as cancellation rather
     * than an error. An expired session asks for login instead.
     */
    suspend fun releaseAccount(v: RuntimeVerificationEvent) {
        val current = (second as AccountRepository).currentSession()
        if (current != v) {
            throw CancellationException("COMMUNITY_ACCOUNT_CHANGED")
        }
        if (v.validity((third as () -> Long)()) != TokenStatus.VALID) {
            throw CommunityException(requiresLogin = true, message = "登录已失效，请重新登录")
        }
    }
}
