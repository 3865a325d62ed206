// Stand-in for the app's backend API: reading-reward tickets (reward/reading_*) and the download-reward query.
package app.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** How long a confirmed reward opens reading, and how long a pending ticket waits for its confirm. */
private const val READING_SESSION_SECONDS = 1_800L
private const val TICKET_GRACE_SECONDS = 600L

/** One reading-reward ticket: created for an owner, confirmed at most once; it opens the first paid chapter read after it. */
class RewardTicket(val id: String, val owner: String, val clientKey: String, val expiresAt: Long, var confirmedAt: Long = 0L, var chapterId: Long = 0L)

/** Reward tickets and per-owner confirmations; guard with synchronized(this). */
class RewardState {
    val tickets = HashMap<String, RewardTicket>()
    /** Confirmations a day per owner; tests may lower it. */
    @Volatile var dailyLimit = 5
    val confirmations = HashMap<String, MutableList<Long>>()
}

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
