// Stand-in for the app's backend API: reading-reward tickets (reward/reading_*) and the download-reward query.
package app.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** How long a confirmed reward opens reading, and how long a pending ticket waits for its confirm. */
private const val READING_SESSION_SECONDS = 1_800L
private const val TICKET_GRACE_SECONDS = 600L
/** One watched ad unlocks a comic's downloads for 12 hours. */
private const val DOWNLOAD_REQUIRED = 1
private const val DOWNLOAD_VALID_SECONDS = 12 * 60 * 60
private const val DOWNLOAD_TICKET_SECONDS = 600L

/** One reading-reward ticket: created for an owner, confirmed at most once; it opens the first paid chapter read after it. */
class RewardTicket(val id: String, val owner: String, val clientKey: String, val expiresAt: Long, var confirmedAt: Long = 0L, var chapterId: Long = 0L)

/** Reward tickets and per-owner confirmations; guard with synchronized(this). */
class RewardState {
    val tickets = HashMap<String, RewardTicket>()
    /** Confirmations a day per owner; tests may lower it. */
    @Volatile var dailyLimit = 5
    /** Whether the ad network's verifier answers; while it is down a download confirm stays pending. Tests may take it down. */
    @Volatile var verifierAvailable = true
    val confirmations = HashMap<String, MutableList<Long>>()
    val downloadTickets = HashMap<String, DownloadTicket>()
    /** Per "owner/comic": when the download reward was last unlocked (0: locked) and the state's version. */
    val downloadUnlocks = HashMap<String, Long>()
    val downloadVersions = HashMap<String, Long>()
}

/** One download-reward ticket of an owner for a comic; [status] PENDING, CONFIRMED or EXPIRED. */
data class DownloadSubject(val owner: String, val vip: Boolean, val comicId: Long)

class DownloadTicket(val id: String, val owner: String, val comicId: Long, val clientKey: String, val expiresAt: Long, var status: String = "PENDING")

internal fun BackendServer.installRewardRoutes() {
    val rewards = state.rewards

    /** The signed-in account ("account:id") or, for a guest, the app-access session ("guest:token"). */
    fun owner(req: Request): String? =
        currentAccount(req)?.let { "account:${it.id}" } ?: req.header("X-Session-Token")?.takeIf { it.isNotEmpty() }?.let { "guest:$it" }

    fun isVip(req: Request): Boolean = (currentAccount(req)?.fields?.get("vip")?.content?.toLongOrNull() ?: 0L) > 0L

    fun nowSeconds() = nowMillis() / 1000

    fun ticketFields(t: RewardTicket, reason: String, replay: Boolean = false) = buildJsonObject {
        val now = nowSeconds()
        val confirmed = t.confirmedAt > 0L
        put("reason", reason)
        put("ticket", t.id)
        put("ticket_status", if (confirmed) 1 else 0)
        put("placement_key", "reading_reward")
        put("ticket_expires_at", t.expiresAt)
        put("confirmed", confirmed)
        put("idempotent_replay", replay)
        put("reading_state", buildJsonObject {
            put("session_expires_at", if (confirmed) t.confirmedAt + READING_SESSION_SECONDS else t.expiresAt - TICKET_GRACE_SECONDS)
            put("remaining_chapters", if (confirmed) 1 else 0)
        })
        if (!confirmed && t.expiresAt - TICKET_GRACE_SECONDS <= now) put("expired", true)
    }

    fun refusal(reason: String, ticketStatus: Int) = Reply(0, reason, buildJsonObject {
        put("reason", reason)
        put("ticket_status", ticketStatus)
    })

    fun reply(code: Int, data: JsonObject) = Reply(code, (data["reason"] as JsonPrimitive).content, data)

    router.add("reward/reading_create") { req ->
        val owner = owner(req) ?: return@add refusal("TICKET_OWNER_MISMATCH", 0)
        if (isVip(req)) return@add refusal("VIP_NO_AD_REQUIRED", 0)
        val key = req.param("client_idempotency_key").orEmpty()
        val now = nowSeconds()
        synchronized(rewards) {
            val mine = rewards.tickets.values.filter { it.owner == owner }
            mine.firstOrNull { it.clientKey == key }?.let { t ->
                return@add if (t.confirmedAt > 0L) reply(1, ticketFields(t, "ALREADY_CONFIRMED")) else reply(1, ticketFields(t, "IDEMPOTENT_REPLAY", replay = true))
            }
            if (mine.any { it.confirmedAt == 0L && it.expiresAt > now }) return@add Reply(0, "PENDING_TICKET_EXISTS", buildJsonObject { put("reason", "PENDING_TICKET_EXISTS") })
            val t = RewardTicket(randomHex(64), owner, key, now + READING_SESSION_SECONDS + TICKET_GRACE_SECONDS)
            rewards.tickets[t.id] = t
            reply(1, ticketFields(t, "CREATED"))
        }
    }

    router.add("reward/reading_query") { req ->
        val owner = owner(req)
        synchronized(rewards) {
            val t = rewards.tickets[req.param("ticket").orEmpty()] ?: return@add refusal("TICKET_NOT_FOUND", 1)
            if (t.owner != owner) return@add refusal("TICKET_OWNER_MISMATCH", 1)
            reply(1, ticketFields(t, "QUERY_OK"))
        }
    }

    // The server decides: the ad network's verification must come with the confirm, the ticket must be
    // live and the owner's, and the daily limit must allow it. A confirmed ticket counts once.
    router.add("reward/reading_confirm") { req ->
        val owner = owner(req)
        val now = nowSeconds()
        synchronized(rewards) {
            val t = rewards.tickets[req.param("ticket").orEmpty()] ?: return@add refusal("TICKET_NOT_FOUND", 0)
            if (t.owner != owner) return@add refusal("TICKET_OWNER_MISMATCH", 0)
            if (t.confirmedAt > 0L) return@add reply(1, ticketFields(t, "ALREADY_CONFIRMED"))
            if (t.expiresAt <= now) return@add refusal("TICKET_EXPIRED", 0)
            if (req.param("verification_token").isNullOrBlank()) return@add reply(0, ticketFields(t, "AD_NOT_VERIFIED"))
            val today = rewards.confirmations.getOrPut(owner) { ArrayList() }.also { list -> list.removeAll { it <= now - 86_400L } }
            if (today.size >= rewards.dailyLimit) return@add refusal("DAILY_LIMIT_REACHED", 0)
            today += now
            t.confirmedAt = now
            reply(1, ticketFields(t, "CONFIRMED"))
        }
    }
}

/**
 * Whether a reading reward the server confirmed for the signed-in account opens paid chapter [chapterId]: a confirmed
 * ticket still in its reading session, not yet spent on another chapter. The first such read binds the ticket to it.
 */
internal fun BackendServer.rewardOpensChapter(req: Request, chapterId: Long): Boolean {
    val owner = currentAccount(req)?.let { "account:${it.id}" } ?: return false
    val now = nowMillis() / 1000
    synchronized(state.rewards) {
        val live = state.rewards.tickets.values.filter { it.owner == owner && it.confirmedAt > 0L && it.confirmedAt + READING_SESSION_SECONDS > now }
        val ticket = live.firstOrNull { it.chapterId == chapterId } ?: live.firstOrNull { it.chapterId == 0L } ?: return false
        ticket.chapterId = chapterId
        return true
    }
}

/**
 * The download reward (reward/download_create, reward/download_confirm, reward/download_query): a signed-in non-VIP
 * account opens a ticket for a comic, watches the ad and confirms it; the server alone unlocks that comic's downloads,
 * for 12 hours. The daily limit of reward videos is the reading reward's.
 */
internal fun BackendServer.installDownloadRewardRoutes() {
    val rewards = state.rewards

    fun nowSeconds() = nowMillis() / 1000

    fun downloadState(owner: String, comicId: Long, vip: Boolean) = buildJsonObject {
        val now = nowSeconds()
        val key = "$owner/$comicId"
        val unlockedAt = rewards.downloadUnlocks[key]?.takeIf { it + DOWNLOAD_VALID_SECONDS > now } ?: 0L
        val unlocked = unlockedAt > 0L
        put("placement_key", "download_reward"); put("comic_id", comicId)
        put("required_count", DOWNLOAD_REQUIRED); put("completed_count", if (unlocked) DOWNLOAD_REQUIRED else 0)
        put("remaining_count", if (unlocked) 0 else DOWNLOAD_REQUIRED); put("entitlement_unlocked", unlocked)
        put("unlocked_at", unlockedAt); put("unlocked_until", if (unlocked) unlockedAt + DOWNLOAD_VALID_SECONDS else 0L)
        put("entitlement_valid_seconds", DOWNLOAD_VALID_SECONDS)
        put("entitlement_remaining_seconds", if (unlocked) unlockedAt + DOWNLOAD_VALID_SECONDS - now else 0L)
        put("state_version", rewards.downloadVersions[key] ?: 0L); put("vip_active", vip)
        put("download_allowed", vip || unlocked); put("can_request_ad", !vip && !unlocked)
        put("next_request_at", 0); put("cooldown_remaining_seconds", 0); put("server_now", now)
        put("reset_policy", "AFTER_12_HOURS"); put("scope", "ACCOUNT_COMIC")
        put("second_ad_cooldown_seconds", 15); put("config_version", 1)
    }

    fun ticketReply(code: Int, reason: String, t: DownloadTicket?, state: JsonObject) = Reply(code, reason, buildJsonObject {
        put("reason", reason)
        t?.let { put("ticket", it.id); put("ticket_status", it.status); put("ticket_expires_at", it.expiresAt) }
        put("download_state", state)
    })

    /** The signed-in account, whether it is VIP, and the comic the request names; null when either is missing. */
    fun subject(req: Request): DownloadSubject? {
        val account = currentAccount(req) ?: return null
        val comicId = req.param("comic_id")?.toLongOrNull()?.takeIf { it > 0L } ?: return null
        return DownloadSubject("account:${account.id}", (account.fields["vip"]?.content?.toLongOrNull() ?: 0L) > 0L, comicId)
    }

    fun refusal(req: Request) =
        if (currentAccount(req) == null) Reply(-1, "SESSION_INVALID", buildJsonObject { put("reason", "SESSION_INVALID") })
        else Reply(0, "COMIC_ID_INVALID", buildJsonObject { put("reason", "COMIC_ID_INVALID") })

    fun expire(now: Long) = rewards.downloadTickets.values.filter { it.status == "PENDING" && it.expiresAt <= now }.forEach { it.status = "EXPIRED" }

    router.add("reward/download_create") { req ->
        val (owner, vip, comicId) = subject(req) ?: return@add refusal(req)
        val key = req.param("client_idempotency_key").orEmpty()
        val now = nowSeconds()
        synchronized(rewards) {
            expire(now)
            val state = downloadState(owner, comicId, vip)
            if (vip) return@add ticketReply(0, "VIP_ACTIVE", null, state)
            if (state["entitlement_unlocked"]!!.jsonPrimitive.boolean) return@add ticketReply(1, "ALREADY_UNLOCKED", null, state)
            val mine = rewards.downloadTickets.values.filter { it.owner == owner && it.comicId == comicId }
            mine.firstOrNull { it.clientKey == key && it.status == "PENDING" }?.let { return@add ticketReply(1, "IDEMPOTENT_REPLAY", it, state) }
            // A new ticket replaces the comic's earlier pending one.
            mine.filter { it.status == "PENDING" }.forEach { it.status = "EXPIRED" }
            val t = DownloadTicket(randomHex(64), owner, comicId, key, now + DOWNLOAD_TICKET_SECONDS)
            rewards.downloadTickets[t.id] = t
            ticketReply(1, "CREATED", t, state)
        }
    }

    router.add("reward/download_confirm") { req ->
        val (owner, vip, comicId) = subject(req) ?: return@add refusal(req)
        val now = nowSeconds()
        synchronized(rewards) {
            expire(now)
            val t = rewards.downloadTickets[req.param("ticket").orEmpty()]?.takeIf { it.owner == owner && it.comicId == comicId }
                ?: return@add ticketReply(0, "TICKET_NOT_FOUND", null, downloadState(owner, comicId, vip))
            if (t.status == "CONFIRMED") return@add ticketReply(1, "ALREADY_CONFIRMED", t, downloadState(owner, comicId, vip))
            if (t.status == "EXPIRED") return@add ticketReply(0, "TICKET_EXPIRED", t, downloadState(owner, comicId, vip))
            // The ad network's verification must come with the confirm; without it the ticket is refused for good.
            if (req.param("verification_token").isNullOrBlank()) {
                t.status = "REJECTED"
                return@add ticketReply(0, "VERIFICATION_REJECTED", t, downloadState(owner, comicId, vip))
            }
            if (!rewards.verifierAvailable) return@add ticketReply(0, "VERIFICATION_UNAVAILABLE", t, downloadState(owner, comicId, vip))
            val today = rewards.confirmations.getOrPut(owner) { ArrayList() }.also { list -> list.removeAll { it <= now - 86_400L } }
            if (today.size >= rewards.dailyLimit) return@add ticketReply(0, "DOWNLOAD_REWARD_DISABLED", null, downloadState(owner, comicId, vip))
            today += now
            t.status = "CONFIRMED"
            val key = "$owner/$comicId"
            rewards.downloadUnlocks[key] = now
            rewards.downloadVersions[key] = (rewards.downloadVersions[key] ?: 0L) + 1L
            ticketReply(1, "CONFIRMED", t, downloadState(owner, comicId, vip))
        }
    }

    // With a client key: that ticket's state; without: the comic's download state alone.
    router.add("reward/download_query") { req ->
        val (owner, vip, comicId) = subject(req) ?: return@add refusal(req)
        val key = req.param("client_idempotency_key").orEmpty()
        synchronized(rewards) {
            expire(nowSeconds())
            val state = downloadState(owner, comicId, vip)
            if (key.isEmpty()) return@add ticketReply(1, "STATE_OK", null, state)
            val t = rewards.downloadTickets.values.firstOrNull { it.owner == owner && it.comicId == comicId && it.clientKey == key }
                ?: return@add ticketReply(0, "TICKET_NOT_FOUND", null, state)
            when (t.status) {
                "PENDING" -> ticketReply(1, "QUERY_OK", t, state)
                "CONFIRMED" -> ticketReply(1, "ALREADY_CONFIRMED", t, state)
                "REJECTED" -> ticketReply(0, "VERIFICATION_REJECTED", t, state)
                else -> ticketReply(0, "TICKET_EXPIRED", t, state)
            }
        }
    }
}
